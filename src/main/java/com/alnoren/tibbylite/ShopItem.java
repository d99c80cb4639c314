package com.alnoren.tibbylite;

/**
 * One article of the shop, filled by LevelState.buildItem from a string array.
 */
public class ShopItem {

	/** The item's string array id. */
	public int id;
	public String title;
	public String subtitle;
	public int price;
	public String description;
	public String details;
	public ShopBox icon;
	/** Id of the item that must be bought first, 0 for none. */
	public int requiredItemId;

	public ShopItem(LevelState owner) {
	}
}
