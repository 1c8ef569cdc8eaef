/*
 * Holds one monitored target: its URI, display name, network type, enable flag, last probe result
 * and timestamp, the fc and ft counters, and an SSID list. It parses host, port and path from the
 * URI. It converts to and from JSON through the JSON constructor and toJson, and to and from a
 * Parcel through writeToParcel and readFromParcel, which must keep the same field order. Equality
 * uses the URI ignoring case, the name, the type and, for types 0 and 4, the set of SSIDs. A
 * Context from ipv6App is used to check type values and to supply the default port.
 */
package com.tallato.ipv6lib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Target implements Parcelable {
	
	/**
	 * Static, so it is read once when the class initialises; setType and getPort depend on it.
	 */
	static Context c = ipv6App.getContext();

	private String uri;
	private boolean result;
	private boolean enable;
	private String fname;
	private int type;
	/**
	 * Time of the last probe; getSecsElapsedSinceLastProbe and toString measure from it.
	 */
	private java.sql.Timestamp tstamp;
	private int fc;
	private int ft;
	private ArrayList<String> ssidlist;
	
	public String getUri(){ return uri; }
	public boolean getResult(){return result;}
	public boolean getEnable(){return enable;}
	public int getType(){return type;}
	/**
	 * Types 0 and 4 get the stored list itself, so caller edits change this target; every other
	 * type gets a fresh empty list.
	 */
	public ArrayList<String> getSsids(){
		ArrayList<String> emptySsidList = new ArrayList<String>();
		if (type==0 || type==4) return ssidlist;
		else return emptySsidList;
	}
	public String getFname(){return fname;}
	public String getKey(){return Integer.toString(getType())+"|"+getUri();}
	public String getProbeMethod(){return uri.split("://")[0];}
	public String getHost()
	{
		String s = "";
		if (uri.matches(".*://\\[.+"))
		{
			Log.d("IPv6", "IPv6 URI HOOLA "+ uri);
			s = uri.split("://")[1].split("\\[")[1].split("\\]")[0];
		}
		else if (uri.contains("://"))
		{
			s = uri.split("://")[1];
			String[] tokens = s.split(":");
			if (tokens.length<=2) s = uri.split("://")[1].split(":")[0];
		}
		// A URI without "://" yields "".
		return s;
	}
	public int getPort()
	{
		// -1 survives only when the URI has no "://".
		int p=-1;
		try{
			if (uri.contains("://["))
			{
				String [] u = uri.split("://")[1].split("\\[")[1].split("\\]:")[1].split("/");
				
				Log.d("IPv6", uri +" Port parsed in v6"+ u[0]);
				p = Integer.parseInt(u[0] );
			}
			else if (uri.contains("://"))
			{
				Log.d("IPv6", "URI is "+ uri);
				String [] u = uri.split("://")[1].split(":")[1].split("/");
				Log.d("IPv6", uri +" Port parsed in v4"+ u[0]);
				p = Integer.parseInt(u[0] );
			}
		} catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
			p = Integer.parseInt(c.getResources().getString(R.string.defaultTCPport));
		}
		catch(NumberFormatException e2){
			e2.printStackTrace();
			p = Integer.parseInt(c.getResources().getString(R.string.defaultTCPport) );
		}
		catch (Exception e3)
		{
			e3.printStackTrace();
			p = Integer.parseInt(c.getResources().getString(R.string.defaultTCPport) );
		}
		return p;
	}
	
	public String getUrlTrail()
	{
		String s = "";
		if (uri.contains("://["))
		{
			String [] u = uri.split("://")[1].split("\\[")[1].split("\\]:[0-9]+");
			if (u.length>1)	
			{
				Log.d("IPv6", uri+" URI v6 parsed "+ u[1]); 
				s = u[1];
			}
		}
		else if (uri.contains("://"))
		{	
			String [] u = uri.split("://")[1].split(":[0-9]+");
			if (u.length>1)			
			{
				Log.d("IPv6", uri+" URI v4 or hostname parsed "+ u[1]); 
				s = u[1];
			}
		}
		return s;
	}
	public int getFc(){return fc;}
	public int getFt(){return ft;}
	public long getSecsElapsedSinceLastProbe(){return timeUtils.elapsedSecs(tstamp);}
	
	
	public void setUri(String u){uri = u;}
	public void setResult(boolean r){result = r;}
	public void setEnable(boolean e){enable = e;}
	public void setTstamp(java.sql.Timestamp t){tstamp=t;}
	/**
	 * The valid range is 0 up to the size of the networktype array resource; values outside it are
	 * ignored and the previous type is kept.
	 */
	public void setType(int t){
		if (t>=0 && t< c.getResources().
				getStringArray(R.array.networktype).
				length) 
		{
			Log.d("IPv6", "SETTING TYPE OF NETWORK INSIDE OBJECT CLASS "+t);
			type=t;
		}
	}
	
	/**
	 * The list is copied, so later changes to sList do not reach this target; the current type
	 * decides, so setType has to run first.
	 */
	public void setSsidList(ArrayList<String> sList)
	{
		//only targets of type 0 or 4 keep an SSID list
		if (type==0 || type == 4 ) ssidlist = new ArrayList<String>(sList);
		else ssidlist = new ArrayList<String>();
	}
	
	public void setFname(String fn){fname=fn;}
	public void setFc(int c){fc = c;}
	/**
	 * Values below 1, e.g. 0 or -3, become 2.
	 */
	public void setFt(int t){
		if (t>=1) ft=t;
		else ft = 2;
	} 
	
	
	//CREATOR
	public static final Parcelable.Creator<Target> CREATOR
	= new Parcelable.Creator<Target>() {
		// Android calls this to rebuild a Target sent through a Parcel.
		public Target createFromParcel(Parcel in) {
			return new Target(in);
		}

		public Target[] newArray(int size) {
			return new Target[size];
		}
	};
	

	/**
	 * Every key except the SSID keys is required, and a missing one throws JSONException; type and
	 * ft are stored directly, without the range checks in setType and setFt.
	 */
	public Target(JSONObject t) 
			throws JSONException
	{
		uri = t.getString("uri");
		result = t.getBoolean("result");
		enable = t.getBoolean("enable");
		fname = t.getString("fname");
		type = t.getInt("type");
		// tstamp holds milliseconds since the epoch, the same value toJson writes.
		tstamp = new java.sql.Timestamp(t.getLong("tstamp"));
		fc = t.getInt("fc");
		ft = t.getInt("ft");
		ssidlist = new ArrayList<String>();
		
		//format with a list of SSIDs
		if(t.has("SSIDLIST"))
		{
			JSONArray ssidJsonArray = t.getJSONArray("SSIDLIST");
			if (ssidJsonArray!= null) {
				int len = ssidJsonArray.length();
				for (int i=0;i<len;i++){
					// Each element is stored as its toString text.
					ssidlist.add(i,ssidJsonArray.get(i).toString());
				}
			} else ssidlist = new ArrayList<String>();
		} 
		
		//older format with a single SSID
	    else if(t.has("SSID"))
		{
			ssidlist = new ArrayList<String>();
			String oldTypeTargetSsid = t.getString("SSID");
			// An empty SSID string leaves the list empty.
			if (!oldTypeTargetSsid.isEmpty()) ssidlist.add(0,oldTypeTargetSsid ) ;
			else ssidlist = new ArrayList<String>();
	    }
	}
	
	public String toString()
	{
		return this.fname+" - "+timeUtils.elapsedTime(this.tstamp);
	}

	public String toJson()
	{
		// Writes tstamp as epoch milliseconds so the JSON constructor can rebuild the same
		// Timestamp.
		JSONArray j = new JSONArray(ssidlist);
		// Keys match those read by the JSON constructor. SSIDs are always written as SSIDLIST.
		// Name and URI are quoted and escaped, so quotes and backslashes in them read back.
		return ("{\"fname\":"+JSONObject.quote(fname)+",\"uri\":"+JSONObject.quote(uri)+",\"enable\":"+
	String.valueOf(enable)+",\"result\":"+String.valueOf(result)+",\"tstamp\":"
		+String.valueOf(tstamp.getTime())+",\"type\":"+String.valueOf(type)
		+",\"fc\":"+String.valueOf(fc)+",\"ft\":"+String.valueOf(ft)+",\"SSIDLIST\":"+j.toString()+"}");
	}
	
	private boolean areSsidListsEqual(ArrayList<String> one, ArrayList<String> two)
	{
		// Both null counts as equal; exactly one null, or different sizes, does not.
		if(one == null && two == null){
	        return true;
	    }

	    if((one == null && two != null) 
	      || one != null && two == null
	      || one.size() != two.size()){
	        return false;
	    }
	    else{
	        //lists holding the same values in a different order count as equal, so sorted copies are compared
	        ArrayList<String> one1 = new ArrayList<String>(one);
	        ArrayList<String> two1 = new ArrayList<String>(two);
	        Collections.sort(one1);
	        Collections.sort(two1);
	        return one1.equals(two1);
	    }
	}
	
	/**
	 * Only when the types match does the last term run; any type outside 0 to 4 makes it false, so
	 * such a target is equal to nothing, not even itself.
	 */
	public boolean isEqual(Target t)
	{
		
		//enable, result, fc and ft are ignored;
		//the SSID lists are compared only for targets of type 0 or 4
		return (this.uri.equalsIgnoreCase(t.uri)&&
				this.fname.equals(t.fname)&&
				this.type==t.type &&
				((t.type == 0 || t.type ==4)?
						areSsidListsEqual(t.ssidlist, this.ssidlist):
							(t.type == 1 || t.type == 2 || t.type ==3)
					)
				);
	}
	
	/**
	 * An exact, case-sensitive match against the stored list.
	 */
	public boolean shouldBeProbedFromSsid(String s)
	{
		//check if the current SSID list has this SSID
		return ssidlist.contains(s);
	}
	
	/**
	 * Copies only tstamp, result and fc, and only from an equal target; ft, enable and the SSID
	 * list stay unchanged.
	 */
	public void update(Target t)
	{
		if (this.isEqual(t))
		{
			//don't mess with every field, just
			// allow for time update, even if the result hasn't changed
			this.setTstamp(t.tstamp);
			this.setResult(t.result);
			this.setFc(t.fc);
		}
	}
	
	/**
	 * Skips the equality check and leaves result, tstamp and fc alone; type is set before the SSID
	 * list because setSsidList reads it.
	 */
	public void updateValues(Target t)
	{
		//for updates that accommodate value changes of all members, but not equality of URL and name
		this.setEnable(t.enable);
		this.setFname(t.fname);
		this.setType(t.type);
		this.setUri(t.uri);
		this.setFt(t.ft);
		this.setSsidList(t.ssidlist);
	}
	
	/**
	 * Type 3 with an epoch-zero timestamp; ft is 2, the same default setFt falls back to.
	 */
	public Target()
	{
		uri = "";
		result = false;
		enable = false;
		fname = uri;
		type = 3;
		tstamp = new java.sql.Timestamp(0l);
		fc = 0;
		ft = 2;
		ssidlist = new ArrayList<String>();
	}
	
	public Target(Parcel in ) {
		// ssidlist has no initializer, so it is still null here and readFromParcel creates it.
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(fname);
		// Booleans travel as "true" or "false" strings and come back through parseBoolean; this
		// write order must match readFromParcel exactly.
		dest.writeString(String.valueOf(enable));
		dest.writeString(String.valueOf(result));
		dest.writeInt(type);
		dest.writeLong(tstamp.getTime());
		dest.writeInt(fc);
		dest.writeInt(ft);
		dest.writeStringList(ssidlist);
	}


	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	private void readFromParcel(Parcel in) {
		
		uri = in.readString();
		fname = in.readString();
		enable = Boolean.parseBoolean(in.readString());
		result = Boolean.parseBoolean(in.readString());
		type = in.readInt();
		tstamp = new java.sql.Timestamp(in.readLong());
		fc = in.readInt();
		ft = in.readInt();
		
		// fill the existing list, or create one if there is none yet
		if (this.ssidlist!=null) in.readStringList(this.ssidlist);
		else this.ssidlist = in.createStringArrayList();
	}
}
