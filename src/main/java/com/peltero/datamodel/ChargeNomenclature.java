/*
 * A nomenclature entry that adds a maximum quantity, 5 unless set, and a guideline text; the copy
 * constructor carries both and matchesText also searches the guideline.
 */
package com.peltero.datamodel;

public class ChargeNomenclature extends Nomenclature {
	
	public static final int DEFAULT_MAXQUANTITY = 5;

	private int maxQuantity = DEFAULT_MAXQUANTITY;
	private String guideline;
	
	public ChargeNomenclature() {
		super();
	}
	
	public ChargeNomenclature(ChargeNomenclature copy) {
		super(copy);
		this.maxQuantity = copy.maxQuantity;
		this.guideline = copy.guideline;
	}
	
	public int getMaxQuantity () {
		return this.maxQuantity;
	}
	public void setMaxQuantity (int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	
	public String getGuideline () {
		return this.guideline;
	}
	public void setGuideline (String guideline) {
		this.guideline = guideline;
	}
	/**
	 * @see Nomenclature#matchesText
	 */
	public boolean matchesText (String searchText) {
		// Lowercases before the base match, so a null searchText throws here; e.g. a guideline of
		// Once per visit matches a search for ONCE through indexOf of once.
		String lower = searchText.toLowerCase();
		if (super.matchesText(searchText)) return true;
		return ((null != getGuideline()) && (-1 != getGuideline().toLowerCase().indexOf(lower)));
	}

}
