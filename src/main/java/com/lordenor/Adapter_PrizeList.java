package com.lordenor;

import android.content.Context;

import java.util.ArrayList;

/**
 * The day's winners, one nickname a row: the plain text rows of Adapter_EventCategoryList.
 */
public class Adapter_PrizeList extends Adapter_EventCategoryList{
	/**
	 * Only the constructor; every row comes from the superclass, one per name, in order.
	 */
	public Adapter_PrizeList(Context context,ArrayList<String> name) {
		super(context,name);
	}
}
