package com.tallato.ipv6lib;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The input fields are static, so every instance of every subclass shares them.
 */
public class userInputActivity extends parentActivity {

	protected static String input = "";
	protected static String inputAddress = "";
	protected static String restOfTheUrl = "";
	protected static String Result = "";
	
    public void sendSimpleEmail(View view) {
 	   
 	   // TextView field with results
 	   
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
       
		// The subject format takes inputAddress as its only argument.
		String subject = String.format(getResources().getString(R.string.email_subject_infotab),
				userInputActivity.inputAddress);
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		TextView myText = (TextView) findViewById(R.id.infospace);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, myText.getText());
		emailIntent.setType("plain/text");
		startActivity(emailIntent);
    }
	
    public void clear(View view) {
    	
    	TextView myText = (TextView) findViewById(R.id.infospace);
		myText.setText("");
    }
	

    protected void displayResult() {
		
		// append the result to the top of the infoSpace
		
		TextView myText = (TextView) findViewById(R.id.infospace);
		
				
		// Result must hold just the new result before this call. Afterwards it holds the whole
		// text shown, newest entry on top.
		Result = "Your Input\t:\t"
				 + userInputActivity.input + "\n"
				 + Result + "\n"
				 + "--- --- --- --- ---" + "\n"
				 + myText.getText().toString();
				 
        myText.setText(Result);
	}
	
	protected void readAddress() {
		
		// stores the user input address into the 
		// static input
		
		TextView myText = (TextView) findViewById(R.id.textinput);
		
		String inputLine = "";
        
		// matches needs the whole text to be whitespace. Blank input clears all three fields and
		// shows an error.
		if((myText.length() == 0) 
			|| 
		   (myText.getText().toString().matches("\\s+"))) {
			
			inputAddress = "";
			input = "";
			restOfTheUrl = "";
			
			Toast.makeText
			(this,
			 getResources().getString(R.string.blankInputError),
			 Toast.LENGTH_SHORT)
			 .show();
		}
		
		else {
		
			input = myText.getText().toString();
				
			// some substring magic to get the first line
			// and the stuff before a "/"
			
			inputLine = input.split("\n+")[0];
			inputAddress = inputLine.split("/")[0];
			inputAddress = inputAddress.split("\\s+")[0];
	        
			
			// keep a note of the rest of the url,
			// so it can be pasted after the address again
			
			try {
				
				// Without a "/" index 1 throws. The catch then leaves restOfTheUrl holding its
				// previous value.
				restOfTheUrl = "/" + inputLine.split("/", 2)[1];
			}
			
			catch(Exception e) {
				
				// no path after the address
			}
		}
		
		// finally update the hist. autocomplete dropdown
		updateAutoComplete();
	}
	
	protected void updateAutoComplete() {
		
		// put inputAddress into the autocomplete array
		// -- autocomplete requires an array for work
		
		if((inputAddress.length() == 0)
			||
		   (inputAddress.matches("\\s+"))) {
				
			// String is empty or has white spaces only
		}

		else {
				
			ipv6Utility.addHistoryItem(inputAddress);
	        
	        AutoCompleteTextView textView = 
				
				(AutoCompleteTextView)
				findViewById(R.id.textinput);
		
		      // The adapter is rebuilt from histArray, so the dropdown includes the item just
		      // added.
		      ArrayAdapter<String> adapter = 
		    		  new ArrayAdapter<String>(this,
	    				  					   R.layout.list_item,
	    				  					   ipv6Utility.histArray);
			    textView.setAdapter(adapter);
		}
		
	}
	
	/**
	 * This only records history and does not refresh the dropdown.
	 */
	protected void updateAutoComplete(String in) {
		
		// put the given address into the autocomplete array
		
		if((in.length() == 0)
			||
		   (in.matches("\\s+"))) {
				
			// String is empty or has white spaces only
		}

		else {
		
			ipv6Utility.addHistoryItem(in);
		}
	}

	protected void readPort() {
		
		TextView myText = (TextView) findViewById(R.id.portinput);
		
		// The port is stored as raw text and is not parsed or checked.
		connect.port = myText.getText().toString();
	}
}
