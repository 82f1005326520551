/*
 * Holds one shared, process-wide set of entries as three parallel static lists, where the same
 * index in each list describes one entry. Callers add one id, image URL and name per entry so the
 * positions stay aligned.
 */
package com.normevia.veggielove.base;

import java.util.ArrayList;
import java.util.List;

public class MatchPushs {
	
	private static List<String> ids = new ArrayList<String>();
	private static List<String> imgUrls = new ArrayList<String>();
    private static List<String> names = new ArrayList<String>();
    
    public static void clearAll()
    {
    	ids.clear();
    	imgUrls.clear();
    	names.clear();
    }
    
    /**
     * Removes the same position from all three lists, so every later entry shifts down by one.
     */
    public static void removeItem(int index)
    {
    	ids.remove(index);
    	imgUrls.remove(index);
    	names.remove(index);
    }

	/**
	 * Counts only ids, so it matches the other lists only while every entry was added in full.
	 */
	public static int getCount()
	{
		return ids.size();
	}
	
	public static void addID(String id)
	{
		ids.add(id);
	}
	
	public static void addImageUrl(String imgUrl)
	{
		imgUrls.add(imgUrl);
	}
	
	public static void addName(String name)
	{
		names.add(name);
	}
	
	public static String getId(int index)
	{
		return ids.get(index);
	}
	
	public static String getImageUrl(int index)
	{
		return imgUrls.get(index);
	}
	
	public static String getName(int index)
	{
		return names.get(index);
	}
	
}
