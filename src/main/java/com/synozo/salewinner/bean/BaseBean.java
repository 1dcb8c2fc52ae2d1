package com.synozo.salewinner.bean;

import java.io.Serializable;

/**
 * Common superclass of the local table beans. It declares no column.
 */
public class BaseBean implements Serializable {
}
