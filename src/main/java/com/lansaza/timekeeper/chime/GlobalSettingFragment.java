/*
 * Shows the global chime switches as checkboxes. On each resume it loads the shared ChimeConfig
 * singleton in the background, then copies its fields into the boxes. Each checkbox change writes
 * the matching field of that singleton and commits it to preferences under a chime.* key. Turning
 * chiming on or off also reschedules the next chime off the main thread. The welcome-voice box can
 * be changed only with a pro or trial license; otherwise it is forced back on, and on some
 * attempts a sample plays and a toast is shown.
 */
package com.lansaza.timekeeper.chime;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Keep;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.common.android.utils.AppUtils;
import com.lansaza.timekeeper.R;
import com.lansaza.timekeeper.task.TaskExecutor;
import com.lansaza.timekeeper.util.Licenses;

import common.app.core.voice.ChimeConfig;
import common.app.core.voice.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GlobalSettingFragment extends DialogFragment implements 
		CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Loads ChimeConfig in doInBackground, then refreshes the checkboxes in onPostExecute on the
	 * main thread; the fragment arrives as the execute argument and is kept in a field for that
	 * second step.
	 */
	public static class LoadConfigTask extends AsyncTask<GlobalSettingFragment, Object, Void> {
		
		public GlobalSettingFragment fragment;

		@Override
		public Void doInBackground(GlobalSettingFragment... fragments) {
			this.fragment = fragments[0];
			
			ChimeConfig config = ChimeConfig.getInstance();
			FragmentActivity activity = fragment.getActivity();
			config.load(activity);
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void v) {
			this.fragment.updateDisplay();
		}
		
	}
	
	private CheckBox checkBoxChimeEnabled;
	private CheckBox checkBoxChimeAutoRestart;
	private CheckBox checkBoxChimeNoChimeWhenCall;
	private CheckBox checkBoxChimeVibrateWhenQuiet;
	private CheckBox checkboxChimeMusicStreamType;
	private CheckBox checkboxChimeNoExactWhenIdle;
	private CheckBox checkboxChimeWelcomeVoice;
	
	/**
	 * This is the process-wide singleton, so a value loaded or changed here is also seen by other
	 * callers of ChimeConfig.getInstance, such as the voice list's preview player.
	 */
	private final ChimeConfig globalChimeConfig = ChimeConfig.getInstance();
	private VoicePlayer voicePlayer;
	
	/**
	 * Counts free-user attempts at the welcome-voice box; only those where it was 1, 4, 7 and so
	 * on before the increment play the sample.
	 */
	private int counter = 0;
	
	/**
	 * Created on first use and always set to the music stream, whatever streamTypeMusic holds;
	 * onDetach releases it.
	 */
	private VoicePlayer getVoicePlayer(){
		if (voicePlayer == null){
			voicePlayer = new VoicePlayer();				
			voicePlayer.streamType = AudioManager.STREAM_MUSIC;
		}
		return voicePlayer;
	}

	/**
	 * setChecked fires onCheckedChanged for each box whose state changes, so refreshing the
	 * display also writes those same values back to preferences, and a change to the enable box
	 * reschedules.
	 */
	private void updateDisplay(){
		checkBoxChimeEnabled.setChecked(globalChimeConfig.enabled);
		checkBoxChimeAutoRestart.setChecked(globalChimeConfig.autoRestart);
		checkBoxChimeNoChimeWhenCall.setChecked(globalChimeConfig.noChimeWhenCall);
		checkBoxChimeVibrateWhenQuiet.setChecked(globalChimeConfig.vibrateWhenQuiet);
		checkboxChimeMusicStreamType.setChecked(globalChimeConfig.streamTypeMusic);
		checkboxChimeNoExactWhenIdle.setChecked(globalChimeConfig.noExactWhenIdle);
		checkboxChimeWelcomeVoice.setChecked(globalChimeConfig.welcomeVoice);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chime_global_settings, container, 
				false);
		
		checkBoxChimeEnabled = view.findViewById(R.id.checkboxChimeEnable);
		checkBoxChimeAutoRestart = view.findViewById(R.id.checkboxChimeAutoRestart);
		checkBoxChimeNoChimeWhenCall = view.findViewById(R.id.checkboxChimeNoChimeWhenCall);
		checkBoxChimeVibrateWhenQuiet = view.findViewById(R.id.checkboxChimeVibrateWhenQuiet);
		checkboxChimeMusicStreamType = view.findViewById(R.id.checkboxChimeMusicStreamType);
		checkboxChimeNoExactWhenIdle = view.findViewById(R.id.checkboxChimeNoExactWhenIdle);
		checkboxChimeWelcomeVoice = view.findViewById(R.id.checkboxWelcomeVoice);
		
		checkBoxChimeEnabled.setOnCheckedChangeListener(this);
		checkBoxChimeAutoRestart.setOnCheckedChangeListener(this);
		checkBoxChimeNoChimeWhenCall.setOnCheckedChangeListener(this);
		checkBoxChimeVibrateWhenQuiet.setOnCheckedChangeListener(this);
		checkboxChimeMusicStreamType.setOnCheckedChangeListener(this);
		checkboxChimeNoExactWhenIdle.setOnCheckedChangeListener(this);
		checkboxChimeWelcomeVoice.setOnCheckedChangeListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads every time the dialog comes back to the front, so changes stored elsewhere show
		// up.
		new LoadConfigTask().execute(this);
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each branch matches the box by id, updates the singleton field first and then commits
		// that single key synchronously.
		final int viewId = buttonView.getId();
		final FragmentActivity activity = getActivity();
		
		if (checkBoxChimeEnabled.getId() == viewId){
			globalChimeConfig.enabled = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.enable", globalChimeConfig.enabled);
			editor.commit();
			// Runs after the commit, on TaskExecutor rather than the main thread; the final
			// activity is captured for the lambda.
			TaskExecutor.execute(() -> WakeupReceiver.scheduleNextChime(activity.getApplicationContext()));
		} else if (checkBoxChimeAutoRestart.getId() == viewId){
			globalChimeConfig.autoRestart = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.autoRestart", globalChimeConfig.autoRestart);
			editor.commit();
		} else if (checkBoxChimeNoChimeWhenCall.getId() == viewId){
			globalChimeConfig.noChimeWhenCall = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.noChimeWhenCall", globalChimeConfig.noChimeWhenCall);
			editor.commit();
		} else if (checkBoxChimeVibrateWhenQuiet.getId() == viewId){
			globalChimeConfig.vibrateWhenQuiet = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.vibrateWhenQuiet", globalChimeConfig.vibrateWhenQuiet);
			editor.commit();
		} else if (checkboxChimeMusicStreamType.getId() == viewId){
			globalChimeConfig.streamTypeMusic = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.streamTypeMusic", globalChimeConfig.streamTypeMusic);
			editor.commit();
		} else if (checkboxChimeNoExactWhenIdle.getId() == viewId){
			globalChimeConfig.noExactWhenIdle = isChecked;
			SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
			editor.putBoolean("chime.noExactWhenIdle", globalChimeConfig.noExactWhenIdle);
			editor.commit();
		} else if (checkboxChimeWelcomeVoice.getId() == viewId){
			
			do {
				// Pro or trial users store the new value like any other box and leave the loop.
				if (Licenses.isPro() || Licenses.isTrial()) {					
					globalChimeConfig.welcomeVoice = isChecked;
					SharedPreferences.Editor editor = globalChimeConfig.getEditor(AppUtils.getStorageContext(activity));
					editor.putBoolean("chime.welcomeVoice", globalChimeConfig.welcomeVoice);
					editor.commit();
					break;
				}
				
				// 免费版只能播放noclose声音
				checkboxChimeWelcomeVoice.setChecked(true);
				// Forcing the box back on can fire this handler again from inside setChecked, so
				// one tap may advance counter twice: from 0, the nested call makes it 1 with no
				// sound, then the outer test sees 1 and plays.
				if (counter++ % 3 == 1) {
					List<Object> components = new ArrayList<>();
					components.add("animals/noclose.mp3");
					VoicePlayer voicePlayer = this.getVoicePlayer();
					// A new sample is skipped while one is still playing, so quick repeated taps
					// do not overlap.
					if (voicePlayer != null && !voicePlayer.isPlaying) {
						voicePlayer.play(activity, components, 70);
					}
					AppUtils.showToast(getContext(), R.string.chime_free_welcome_noclose);
				}
			} while (false);
		} else {
			// Reached only for a button that is not one of the seven boxes registered in
			// onCreateView.
			Log.e("error", "unknown checkbox changed");
		}
	}

}
