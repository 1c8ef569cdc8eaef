package com.tallato.ipv6lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows each Target as a button coloured by its probe state. getCount and getView read the
 * adapter's own copy in targets, not the list handed to the superclass.
 */
public class targetButtonArrayListAdapter extends
		ArrayAdapter<Target> {
	
	private ArrayList<Target> targets = new ArrayList<Target>();
	private Context contextIn;
	private int prevFocussedTarget;
	
	public targetButtonArrayListAdapter(Context cIn,
										int resourceIn,
										int textViewResourceIn,
										ArrayList<Target> objects) {
		
		super(cIn, resourceIn, textViewResourceIn, objects);
		
		// The targets are copied here, so later changes reach this adapter only through refill.
		targets.addAll(0, objects);
		contextIn = cIn;
		// Position of the button that last had focus, read back so focus returns to it when the
		// list is rebuilt.
		prevFocussedTarget = storageUtils.retrieveInt("focussedTargetPers");
	}

	public int getCount() {
		
		return targets.size();
	}

	public Button getView(final int position,
						  View convertView,
						  ViewGroup parent) {
		
		Button targetButton;
		
		if(convertView == null) {
			
			LayoutInflater li = (LayoutInflater) 
								this.contextIn.getSystemService
								(Context.LAYOUT_INFLATER_SERVICE);
			
			targetButton = (Button) li.inflate
						   (R.layout.targetbutton_view, null);
		}
		
		else {
			
			targetButton = (Button) convertView;
		}
		
		// Set the text to show.
		targetButton.setText(targets.get(position).toString());
		
		// Only the button at the saved position asks for focus.
		if(position == this.prevFocussedTarget) {
			
			targetButton.requestFocus();
		}
		
		// set the tag to be the key		
		targetButton.setTag(targets.get(position).getKey());
		
		// Register a focus change listener. 
		// This will show user all the info about the target
		// when the button gets focussed.
		
		targetButton.setOnFocusChangeListener
		(new View.OnFocusChangeListener() {		
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				buttonFocusListener(v, hasFocus, position);
			}
		});
		
		
		// Register a click listener for editing the target.
		
		targetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				buttonListener(v, targets.get(position), position);
				
			}
		});
		
		// colour the button by the probe state of enabled targets; a recycled button loses the
		// colour it had for another target
		
		if(targets.get(position).getEnable()) {
			
			// A true last result is good. Otherwise the failure count decides: at or above the
			// threshold is bad, below it is warn. Disabled targets get no colour here.
			if(targets.get(position).getResult() == true) {
				
				targetButton.getBackground().setColorFilter
				(contextIn.getResources().getColor
				 (R.color.targetGoodColor),
					PorterDuff.Mode.MULTIPLY);
			}
			
			// else from here on it is in a failed state
		
			
			// failure count reached the threshold
			else if(targets.get(position).getFc()
					>=
					targets.get(position).getFt()) {
				
				targetButton.getBackground().setColorFilter
				(contextIn.getResources().getColor
				 (R.color.targetBadColor),
					PorterDuff.Mode.MULTIPLY);
			}
		
			// one false counted, but not failed yet
			
			else if(targets.get(position).getFc()
					<
					targets.get(position).getFt()) {
				targetButton.getBackground().setColorFilter
				(contextIn.getResources().getColor
				 (R.color.targetWarnColor),
					PorterDuff.Mode.MULTIPLY);
			}
			
		}
		
		else {
			
			targetButton.getBackground().clearColorFilter();
		}
		
		// dim the button if not recently probed.
		if(targets.get(position).getSecsElapsedSinceLastProbe() >
		   ((storageUtils.retrieveInt("foregroundprobingintervalms")
			/ 1000)
		    + 5)) {
			
			targetButton.getBackground().setAlpha(160);
		}
		
		else {
			
			targetButton.getBackground().setAlpha(255);	
		}
		
		return targetButton;
	}
	
	/**
	 * Opens EditTarget for this target. NEW_TASK lets the start work from a Context that is not an
	 * Activity. This always returns null.
	 */
	public View.OnClickListener buttonListener(View vIn,
										  Target tIn,
										  int pos) {
		
		Intent intent = new Intent(this.contextIn, EditTarget.class)
					    .putExtra("targetClicked",tIn);
		
		intent.putExtra("isNew", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contextIn.startActivity(intent);
		
		return null;
		}
	
	public View.OnFocusChangeListener
	buttonFocusListener(View vIn, boolean isFocussed, int pos) {
		
		if(isFocussed) {
			
			// The saved position is what the constructor and refill restore.
			storageUtils.saveInt("focussedTargetPers", pos);
			
			// After a refill the position held by an older listener can be past the end of targets.
			// That case is logged and the toast is skipped.
			try {
				
				Toast.makeText
				(contextIn, 
						targets.get(pos).getFname()
						+ "\n"
						+ targets.get(pos).getUri()
						+ "\n"
						+ contextIn.getResources().getString(R.string.clickToEdit),
						Toast.LENGTH_SHORT)
				.show();
			}
			
			catch(IndexOutOfBoundsException IOBE) {
				
				Log.d("IPv6", "Target Objects List size Probably Changed.");
				
				IOBE.printStackTrace();
			}
		}
		
		return null;
	}

	public void refill(ArrayList<Target> targetsInThisRound) {
		
		targets.clear();
		targets.addAll(targetsInThisRound);
		
		// The focus position is re-read before notifying, so the redraw uses it.
		this.prevFocussedTarget = storageUtils.retrieveInt("focussedTargetPers");
		
		this.notifyDataSetChanged();
	}
	
}
