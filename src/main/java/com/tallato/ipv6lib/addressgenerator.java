package com.tallato.ipv6lib;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.net.ntp.TimeStamp;

public class addressgenerator extends parentActivity{

	public String formattedOutput;
	
	 private byte[] generatedULAddress = null;

	private byte[] randomSubnet = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	
	private static final byte[] prefix = {(byte) 0xfc,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}; 
	private static final byte[] lBit = {(byte) 0x01,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generate_view);
 
		formattedOutput = "";
		
		
		TextView v = (TextView) findViewById(R.id.textspace);
		
		v.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		      public boolean onLongClick(View v) {
		               clear(v);
		          // Returning false leaves the long click unconsumed.
		          return false;
		     }
		});
	}
	
	
	public void getULAddress(View v) {
		
		//Generate Address and Subnet
		genAddress();
		genSubnet();
		
		//Show formatted address
	    TextView textView = (TextView) findViewById(R.id.textspace);
		
		String abuff = new String(Hex.encodeHex(generatedULAddress));
		// Only the first 8 bytes, the /64 prefix, are shown; the interface ID is left as XXXX
		// groups.
		String abuffFormatted = abuff.substring(0,4) + ":" + abuff.substring(4,8) + ":" + abuff.substring(8,12) + ":"  + abuff.substring(12,16) + ":" + "XXXX:XXXX:XXXX:XXXX";
		
		// The 32 hex chars map to bytes: chars 0-2 are byte 0 ("fd"), 2-12 are bytes 1-5, and
		// 12-16 are bytes 6-7. New results are prepended, so the newest appears first.
		formattedOutput = "\n##### New Unicast Local Range #####\n" + "Prefix & L-bit" + "\t\t\t:\t\t" + abuff.substring(0,2) + "\n" + "Unique Global ID" + "\t\t:\t\t" + abuff.substring(2,12) + "\n" + "Random Subnet" + "\t\t\t:\t\t" + abuff.substring(12,16) + "\n" + "Unique IPv6 Range" + "\t\t:\t\t" + abuffFormatted + "\n" + formattedOutput;
		
		textView.setText(formattedOutput);

	}


	private void genAddress()  {
		
		Date rightNow = new Date();
		
		/*
		 * The soon to be generated unique local address will consist of the following elements:
		 * 
		 * Prefix and L-Bit:  1111 1101    (1 byte)
		 * Unique Global ID:  xxxxxxxxxx   (5 byte)  
		 * Random Subnet:  	  xxxxxxxx     (2 byte)
		 * Interface ID:      xxxxxxxxxxxx (8 byte) 
		 * 
		 * This method calculates the first three parts.
		 */
		
		/*
		 * Generate the 5 byte Unique Global ID
		 */
		
		//NTP timestamp of the current local time
			
		TimeStamp ntpTimeStamp = new TimeStamp(rightNow);
		
		//Write timestamp (long, 8 bytes) into byteArray  
		long ntpTime =  ntpTimeStamp.ntpValue();
				
				
				
		ByteBuffer ntpBuffer = ByteBuffer.allocate(8);
		// putLong writes big-endian, so the seconds field of the NTP value fills the first 4 key
		// bytes.
		ntpBuffer.putLong(ntpTime);
				
		byte[] ntpTimeBytes = ntpBuffer.array();
		
		//Use the Android ID of the device as second input
		String myEUI = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		byte[] myEUIbytes = null;
		
		try {
			myEUIbytes = myEUI.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(NullPointerException e){
			    e.printStackTrace();
			    Toast.makeText(this, getResources().getString(R.string.nullEUIerror),Toast.LENGTH_SHORT).show();
			    // Without an Android ID the key is the timestamp followed by 8 zero bytes.
			    myEUIbytes = new byte[8];
		}
		
		/* Key: 8 bytes of the timestamp followed by 8 bytes of the Android ID
		 */
		
		ByteBuffer keyBuffer = ByteBuffer.allocate(16);
		
		keyBuffer.put(ntpTimeBytes,0,8);
		// The Android ID must encode to at least 8 UTF-8 bytes, otherwise this put throws.
		keyBuffer.put(myEUIbytes,0,8);
	
		 
		byte[] key = keyBuffer.array();
		
		//generate hash from input, store value in buffer
	
		
		MessageDigest digester = null;
		
		try {
			digester = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		digester.update(key, 0 , 16);
		byte[] digest = digester.digest();
		ByteBuffer digestBuffer = ByteBuffer.allocate(20);
		digestBuffer.put(digest);
		
		//take the last 5 bytes of the digest as global ID (bytes 1 to 5 of the address)
		byte[] globalIDbytes = new byte[16];
		((Buffer) digestBuffer).position(15);
		// SHA-1 gives 20 bytes, so position 15 leaves exactly the last 5; they land in indices
		// 1-5, keeping index 0 free for the prefix.
		digestBuffer.get(globalIDbytes,1,5);
		
		
		byte[] uniqueLocalAddress = new byte[16];
		
		genSubnet();
		
		//Probably there is a nicer way to do this
		for(int i = 0 ; i<16;i++){
			// Each source array fills its own bytes, so OR-ing them merges without overlap: byte 0
			// becomes 0xfc|0x01 = 0xfd, bytes 1-5 get the global ID, bytes 6-7 the subnet, and the
			// interface ID bytes 8-15 stay zero.
			uniqueLocalAddress[i] = (byte) (prefix[i]  | lBit[i] | globalIDbytes[i] | randomSubnet[i]);
		}
		
		
		/*
		 * Convert bytes in InetAddress
		 */
		
		Inet6Address ulAddress = null;
		
		try {
			// Sixteen bytes starting with 0xfd are not IPv4-mapped, so getByAddress returns an
			// Inet6Address and the cast holds.
			ulAddress = (Inet6Address) InetAddress.getByAddress(uniqueLocalAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		generatedULAddress = ulAddress.getAddress();
	}
	
	
	
	/*
	 * 
	 * Generate a Random Subnet
	 * 
	 * 
	 */

	private void genSubnet()  {
		
		Random random = new Random();
		int randomN = random.nextInt();
		
		//Probably there is a nicer way to do this...  16 bytes: Truncate an integer, then truncate again and store the bytes in the subnet..
		byte[] newSubnet = new byte[]{0,0,0,0,0,0,
				(byte) (randomN>>32), (byte) (randomN>>16), 0,0,0,0,0,0,0,0};
		
		randomSubnet = newSubnet;
	}

	
	public void clear(View v){
		formattedOutput = "";
		
		TextView textView = (TextView) findViewById(R.id.textspace);
		
		textView.setText(formattedOutput);
		
	}
	
	public void sendSimpleEmail(View v){
		String temp = null;
		
		// generatedULAddress stays null until Generate runs, and encoding null throws.
		try{
			temp = new String(Hex.encodeHex(generatedULAddress));
		}
		catch(NullPointerException e){
			Toast.makeText(this, "Please press 'Generate' first", Toast.LENGTH_SHORT).show();
			return;
		}
		
	     
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		 String subject = getResources().getString(R.string.email_subject_gentab);
		 
		 subject = String.format(subject,temp);
		 
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, formattedOutput);
		 emailIntent.setType("plain/text");
		 
		startActivity(emailIntent);
	}
	
}
