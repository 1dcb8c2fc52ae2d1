/*
 * Logs one fixed test account in before each test; subclasses expect its phone number as the shown
 * user name.
 */
package com.synozo.salewinner.ui.user;

import com.synozo.salewinner.AppTestBase;

import org.junit.Before;

/** Each test starts logged in. */
abstract class MySpaceTestBase extends AppTestBase {

	@Before
	public void logInFirst() throws Exception {
		logIn("13900000001", "secret1");
	}
}
