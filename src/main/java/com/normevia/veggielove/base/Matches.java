/*
 * Keeps one shared, static table of entries as nine parallel lists, one per field, where the same
 * index in each list describes one entry. An entry is built by calling every add method once and
 * is then read back by index. clearAll and removeItem act on all nine lists together so that the
 * positions stay aligned.
 */
package com.normevia.veggielove.base;

import java.util.ArrayList;
import java.util.List;

public class Matches {

    private static List<String> ids = new ArrayList<String>();
    private static List<String> imgUrls = new ArrayList<String>();
    private static List<String> names = new ArrayList<String>();
    private static List<String> ages = new ArrayList<String>();
    private static List<String> agos = new ArrayList<String>();
    private static List<String> distances = new ArrayList<String>();
    private static List<String> interests = new ArrayList<String>();
    private static List<String> friends = new ArrayList<String>();
    /**
     * Stored as integers; isLikeMe reads any nonzero value as true, so 0 means false while 1 or -1
     * both mean true.
     */
    private static List<Integer> likeMe = new ArrayList<Integer>();
    
    public static void clearAll()
    {
    	ids.clear();
    	imgUrls.clear();
    	names.clear();
    	ages.clear();
    	agos.clear();
    	distances.clear();
    	interests.clear();
    	friends.clear();
    	likeMe.clear();
    }
    
    /**
     * With five entries, removing index 2 leaves four, and the former entry 3 is now at index 2 in
     * every list. The int argument selects List.remove(int), so likeMe drops the element at that
     * position rather than a matching value.
     */
    public static void removeItem(int index)
    {
    	ids.remove(index);
    	imgUrls.remove(index);
    	names.remove(index);
    	ages.remove(index);
    	agos.remove(index);
    	distances.remove(index);
    	interests.remove(index);
    	friends.remove(index);
    	likeMe.remove(index);
    }

	/**
	 * The size comes from ids alone, so it matches the other lists only while each entry added a
	 * value to all nine.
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
	
	public static void addAge(String age)
	{
		ages.add(age);
	}
	
	public static void addAgo(String ago)
	{
		agos.add(ago);
	}
	
	public static void addDistance(String distance)
	{
		distances.add(distance);
	}
	
	public static void addFriend(String friend)
	{
		friends.add(friend);
	}
	
	public static void addInterest(String interest)
	{
		interests.add(interest);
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
	
	public static String getAge(int index)
	{
		return ages.get(index);
	}
	
	public static String getAgo(int index)
	{
		return agos.get(index);
	}
	
	public static String getDistance(int index)
	{
		return distances.get(index);
	}
	
	public static String getFriend(int index)
	{
		return friends.get(index);
	}
	
	public static String getInterest(int index)
	{
		return interests.get(index);
	}
	
	public static boolean isLikeMe(int index)
	{
		return (likeMe.get(index) != 0) ? true : false;
	}
	
	public static void addCheckLikeMe(int key)
	{
		likeMe.add(key);
	}
}
