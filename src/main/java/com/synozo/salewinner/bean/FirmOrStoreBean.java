package com.synozo.salewinner.bean;

/**
 * A firm (firm/lenovoFirm) or store (store/lenovoStore) name offered while typing.
 */
public class FirmOrStoreBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
