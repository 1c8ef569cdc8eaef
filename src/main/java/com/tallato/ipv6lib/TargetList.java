/*
 * Keeps the ordered list of every Target loaded from the "targets" array of a JSON object. It
 * hands out maps of enabled targets, keyed by Target.getKey, for probing, and merges probe results
 * back in. It adds, replaces and deletes entries, matching them with Target.isEqual. toJsonString
 * writes the same {"targets":[...]} shape the constructor reads.
 */
package com.tallato.ipv6lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetList {

	private ArrayList<Target> listOfAllTargets;
	
	/**
	 * One malformed entry throws JSONException and aborts the whole load.
	 */
	public TargetList(JSONObject j) 
			throws JSONException
	{
		listOfAllTargets = new ArrayList<Target>();
		
		JSONArray targets = j.getJSONArray("targets");
			
		for(int i =0; i<targets.length(); i++){
			JSONObject targetJson = targets.getJSONObject(i);
			Target tobject = new Target(targetJson);
			try {
				listOfAllTargets.add(tobject);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} 
	}
	
	
	public ArrayList<Target> getTargetList(){
			return listOfAllTargets;
	}
	
	public int getCount(){
			return listOfAllTargets.size();
	}
	
	/**
	 * Type 4 targets are included here whatever their SSID list holds; targets sharing a key
	 * collapse into one entry, and the later one wins.
	 */
	public HashMap<String,Target> getActiveTargetMap()
	{
		//returns the enabled targets of type 1, 3 or 4
		HashMap<String,Target> activeTargetMap = new HashMap<String,Target>();
		Boolean isActive;
		Iterator<Target > itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{	Target tExamined = itt.next();
			//apply one or more discriminative filters
			isActive = (
					(tExamined.getType() ==1 ||tExamined.getType()==3 ||tExamined.getType()==4 ) && 
					tExamined.getEnable()==true 
					);
			if (isActive) activeTargetMap.put(tExamined.getKey() , tExamined );
		}		
		return activeTargetMap;
	}
	
	public HashMap<String,Target> getActiveTargetMap(String ssidIn)
	{
		//returns the enabled targets intended to be active under this SSID
		String s = ssidIn.replaceAll("^\"|\"$", "");
		HashMap<String,Target> activeTargetMap = new HashMap<String,Target>();
		Boolean isActive;
		Iterator<Target > itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{	Target tExamined = itt.next();
			//apply one or more discriminative filters
			Log.d("IPv6", "Examining wifi target against "+ s +" "+ tExamined.getKey() +tExamined.toString() +tExamined.getType() + String.valueOf(
					tExamined.shouldBeProbedFromSsid(s))  
					);
			isActive =  (
					(tExamined.getType() ==0 || tExamined.getType()==4) &&
					tExamined.shouldBeProbedFromSsid(s ) && 
					tExamined.getEnable()==true
					);
			if (isActive) activeTargetMap.put(tExamined.getKey() , tExamined );
			
			// Types 2 and 3 are active under any SSID, types 0 and 4 need this SSID in their list,
			// and type 1 is never included here.
			isActive = (
					(tExamined.getType() ==2 || tExamined.getType()==3) &&
					tExamined.getEnable()==true );
			
			if (isActive) activeTargetMap.put(tExamined.getKey() , tExamined );
			
		}
		return activeTargetMap;
	}
	
	/**
	 * Entries are matched by key, then Target.update still requires isEqual, so an entry under the
	 * same key but with a different name changes nothing.
	 */
	public void updateTargetList(HashMap<String,Target> mapIn)
	{
		Iterator<Target> itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{
			Target tExamined = itt.next();
			if (mapIn.containsKey(tExamined.getKey())) tExamined.update(mapIn.get(tExamined.getKey()) );
		}
	}
	
	/**
	 * Iteration continues after a match, so every target equal to tOld is overwritten, not only
	 * the first.
	 */
	public void updateTargetList(Target tOld,
			Target tReplacement)
	{
		Iterator<Target> itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{
			Target tExamined = itt.next();
			if (tOld.isEqual(tExamined)) 
			{
				Log.d("IPv6", "Current listOfAllTargets is " 
			+ this.toJsonString() );
				
				Log.d("IPv6", "Found a matching target. Replacing " 
			+ tOld.toJson() + " with " + tReplacement.toJson());
				
				tExamined.updateValues(tReplacement);
				
				Log.d("IPv6", "New listOfAllTargets is " 
			+ this.toJsonString() );
				
			}
		}
		
	}
	
	/**
	 * Returns false and leaves the list unchanged when an equal target already exists.
	 */
	public boolean addToTargetList(Target tIn)
	{
		Log.d("IPv6", "Adding " + tIn.toString());
		//checks if an equal target exists,
		// if so, aborts and returns false
		Iterator<Target> itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{
			Target tExamined = itt.next();
			if (tIn.isEqual(tExamined))
			{
				Log.d("IPv6", "Current listOfAllTargets is " 
			+ this.toJsonString() );
				
				Log.d("IPv6", "Found a matching target. Aborting " 
				+ tIn.toJson() );
				
				Log.d("IPv6", "New listOfAllTargets is " 
			+ this.toJsonString() );
				
				return false;
			}
		}
		listOfAllTargets.add(tIn);
		return true;
	}
	
	
	/**
	 * Duplicates inside tlist are dropped too, since the first copy is already in the list when
	 * the second is checked; the per-item results are discarded.
	 */
	public void addToTargetList(ArrayList<Target> tlist)
	{
		Iterator<Target> itin = tlist.iterator();
		while (itin.hasNext())
		{
			addToTargetList(itin.next());
		}
	}
	
	public void deleteFromTargetList(Target tIn)
	{
		Iterator<Target> itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{
			Target tExamined = itt.next();
			if (tIn.isEqual(tExamined))
			{
				Log.d("IPv6", "Current listOfAllTargets is " 
						+ this.toJsonString() );

				Log.d("IPv6", "Found a matching target. Deleting " + tIn.toJson());
				
				// Removing through the iterator keeps the loop valid; every equal target is
				// deleted, not only the first.
				itt.remove();
				
				Log.d("IPv6", "New listOfAllTargets is " 
			+ this.toJsonString() );
			}
		}
	}
	
	public String toJsonString()
	{
		String jsonstring = ("{\"targets\":[");
		Iterator<Target> itt = listOfAllTargets.iterator();
		while (itt.hasNext())
		{
			Target tExamined = itt.next();
			jsonstring = jsonstring.concat(tExamined.toJson());
			// Commas go only between entries, so an empty list gives {"targets":[]}.
			if(itt.hasNext()) jsonstring = jsonstring.concat(",");
		}
		jsonstring = jsonstring.concat("]}");
		
		return jsonstring;
		
	}
}
