/*
 * Shows a full-screen dialog listing chime voices and lets the user preview or delete a voice from
 * a long-press menu, or, in selecting mode, tap one to report it to a listener. The voice list
 * comes from a view model whose list is observed for as long as the view lives. onCreateView must
 * run first to set listView. onActivityCreated then restores the selecting flag and selected id,
 * builds the adapter from them and wires the click and context-menu handlers. Previews share one
 * lazily created VoicePlayer, which is released on detach.
 */
package com.lansaza.timekeeper.chime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;

import common.app.base.chime.ChimeVoiceViewModel;
import common.app.core.voice.ChimeConfig;
import common.app.core.voice.VoiceItem;
import common.app.core.voice.VoicePlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChimeVoicesFragment extends DialogFragment implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Receives the voice the user taps in selecting mode; onItemClick calls it just before
	 * dismissing the dialog.
	 */
	public interface VoiceSelectedListener {
		void onSelected(VoiceItem voice);
	}

	public static final int UNSET = 0;
	
	public ListView listView;

	/**
	 * Binds each VoiceItem to a row with its title and description; when showSelector is on, it
	 * marks only the row whose id equals selectedId.
	 */
	public static class VoiceListAdapter extends ArrayAdapter<VoiceItem> {
		
		public int layoutResource;
		public List<VoiceItem> voices;
		
		public boolean showSelector;
		public int selectedId;

		public VoiceListAdapter(Context context, int layoutResource, List<VoiceItem> voices, 
				boolean showSelector, int selectedId) {
			// getView is overridden, so the base class never binds text through the 0 text view id
			// passed here.
			super(context, layoutResource, 0, voices);
			this.voices = voices;
			this.layoutResource = layoutResource;
			this.showSelector = showSelector;
			this.selectedId = selectedId;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a null convertView is inflated; recycled rows are reused as they are, so every
			// field set below must be set again for each position.
			if (convertView == null){
                convertView = View.inflate(parent.getContext(), layoutResource, null);
            }
			VoiceItem item = voices.get(position);
			
			TextView textViewTitle = convertView.findViewById(R.id.chimeVoiceListItemTextViewTitle);
			textViewTitle.setText(item.getTitle(textViewTitle.getContext()));
			
			TextView textViewDesc = convertView.findViewById(R.id.chimeVoiceListItemTextViewDesc);
			textViewDesc.setText(item.getDescription(textViewDesc.getContext()));
			
			ImageView selector = convertView.findViewById(R.id.chimeVoiceListItemSelector);
			if (showSelector && selector != null){
				// INVISIBLE rather than GONE keeps the space taken by the selector, so selected
				// and unselected rows lay out alike.
				selector.setVisibility(item.getId() == selectedId ? 
						View.VISIBLE : View.INVISIBLE);
			}
			
			// The item is stored as the row's tag; onItemClick and both context-menu actions read
			// the voice back from the tapped view this way.
			convertView.setTag(item);
			
			return convertView;
		}
	}
	
	public ChimeVoiceViewModel viewModel;	//提供持久化数据
	
	public VoiceListAdapter adapter;
	public List<VoiceItem> voices;
	
	/**
	 * Starts at -1; this value and selecting survive recreation through the bundle keys written in
	 * onSaveInstanceState.
	 */
	public int selectedId = -1;
	/**
	 * When false, taps do nothing and rows can be acted on only through the context menu.
	 */
	public boolean selecting = false;		//长按模式还是选择模式
	
	public VoiceSelectedListener listener;
	
	public VoicePlayer voicePlayer;

	public ChimeVoicesFragment() {
		ChimeOptions.Mode mode = ChimeOptions.Mode.DEFAULT;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The view model is scoped to this fragment, and the observer is tied to the view
		// lifecycle owner so updates stop once the view is destroyed.
		viewModel = new ViewModelProvider(this).get(ChimeVoiceViewModel.class);
		
		viewModel.voices.observe(getViewLifecycleOwner(), new VoicesObserver(this));
		
		if (savedInstanceState != null){
			selecting = savedInstanceState.getBoolean("chime_voice_selecting");
			selectedId = savedInstanceState.getInt("chime_voice_selectedId");
		}
		
		//setup adapter
		FragmentActivity activity = getActivity();
		if (activity != null){
			// The adapter starts empty and copies selecting and selectedId as they are now, so
			// changing these fields later does not change which row shows the selector.
			adapter = new VoiceListAdapter(activity, R.layout.listitem_chime_voice, 
					new ArrayList<VoiceItem>(), selecting, selectedId);
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//构造widget
		View view = inflater.inflate(R.layout.fragment_chime_voices, container, 
				false);
		listView = view.findViewById(R.id.chimeVoicesListView);
		
        FrameLayout frameLayoutTop = view.findViewById(R.id.chimeVoicesFrameLayoutTop);
        
        FrameLayout frameLayoutBottom = view.findViewById(R.id.chimeVoicesFrameLayoutBottom);        
		
		return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		if (voicePlayer != null){
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Dialog dialog = getDialog();
		if (dialog != null){
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				
				final int width = WindowManager.LayoutParams.MATCH_PARENT;	//最宽
				final int height = WindowManager.LayoutParams.MATCH_PARENT;	//全屏幕
				final String title = "Please choose voice";
				
				params.width = width;
				params.height = height;
				params.setTitle(title);
				
				window.setAttributes(params);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		Activity activity = this.getActivity();
		MenuInflater inflater = activity != null ? activity.getMenuInflater() : null;
		
		// The voice menu is inflated only for the list view; the loop below still attaches the
		// listener to whatever items the menu holds.
		if (inflater != null && listView == v){
			inflater.inflate(R.menu.chime_voice_listitem_contextmenu, menu);
        }
		
		ContextMenuClickListener listener = new ContextMenuClickListener(this);
		final int itemCount = menu.size();
		for (int i = 0; i < itemCount; i++){
			MenuItem menuItem = menu.getItem(i);
			menuItem.setOnMenuItemClickListener(listener);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()){
		    case R.id.chimeVoiceMenuPlay:
		    {
		    	ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
				
		    	// getView stored the item as the row tag, so this yields the voice of the
		    	// long-pressed row; listView is the only view registered for a context menu.
		    	VoiceItem voiceItem = (VoiceItem) 
		    			((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
		    	Calendar now = Calendar.getInstance();
		    	
		    	// Builds the playback components from this voice and the current time.
		    	List<Object> components = voiceItem.tryParse(getContext(), now);
		    	
		    	// The player is created once and reused. The music stream is chosen only at
		    	// creation, from the chime.streamTypeMusic preference, so a later change to that
		    	// setting is picked up only after onDetach releases the player.
		    	if (voicePlayer == null){
		    		voicePlayer = new VoicePlayer();
		    		
		    		FragmentActivity activity = getActivity();
		    		if (activity != null){
		    			ChimeConfig config = ChimeConfig.getInstance();
		    			config.streamTypeMusic = config.getPreferences(AppUtils.getStorageContext(activity))
		    					.getBoolean("chime.streamTypeMusic", false);
		    			if (config.streamTypeMusic){
		    				voicePlayer.streamType = AudioManager.STREAM_MUSIC;
		    			}
		    		}
		    	}
		    	
		    	voicePlayer.play(getContext(), components, -1);
		    	
		        return true;
		    }
		    case R.id.chimeVoiceMenuDelete:
		    {
		    	ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		    	
		    	VoiceItem voiceItem = (VoiceItem) 
		    			((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
		    	
		    	final int voiceId = voiceItem.getId();
		    	
		    	// For a negative id, the toast joins the voice title to the refusal text; other
		    	// ids go to DeleteVoiceTask on TaskExecutor rather than the main thread.
		    	if (voiceItem.getId() < 0){
		    		//cannot delete virtual voice
		    		FragmentActivity activity = getActivity();
		    		Toast.makeText(
		    				activity, 
		    				voiceItem.getTitle(activity) + getResources().getString(R.string.toast_chime_voice_cannot_delete), 
		    				Toast.LENGTH_LONG).show();
		    	} else {
		    		TaskExecutor.execute(new DeleteVoiceTask(this, voiceId));
		    	}
		    	
	            return true;
		    }
		    default:
		        break;
		}
		
		// Items this switch does not handle fall through to the default handling.
		return super.onContextItemSelected(item);
	}
	
    @Override  
    public void onSaveInstanceState(Bundle bundle) {
    	super.onSaveInstanceState(bundle);
    	
    	bundle.putBoolean("chime_voice_selecting", selecting);
    	bundle.putInt("chime_voice_selectedId", selectedId);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The do-while(false) lets each guard leave with break. The listener is called and the
		// dialog dismissed only for a non-null row of this list while in selecting mode.
		do {
			if (parent != listView){
				break;
			}
			
			if (view == null){
				break;
			}
			
			if (!selecting){
				break;
			}
			
			VoiceItem item = (VoiceItem) view.getTag();
			
			if (listener != null){
				listener.onSelected(item);
			}
			
			dismiss();
		} while (false);		
	}
	
	
}
