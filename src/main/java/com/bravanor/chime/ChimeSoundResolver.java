/*
 * Turns the stored chime choice and the current time into the list of sound paths to play.
 * getChimeSounds reads the int "index" from the private "chime_ringtones" preferences. A value of
 * 0 gives the default voice labels, 1 the BenClock asset, 2 an animal asset chosen by hour, and
 * any other value a downloaded mp3 under the external timekeeper folder. Asset paths are relative
 * and downloaded paths are absolute, and ChimeVoicePlayer tells them apart by the leading slash.
 */
package com.bravanor.chime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.Calendar;

/**
 *  声音文件的位置识别。
 */
public class ChimeSoundResolver {

    /**
     * Base folder for unpacked voice packs. It ends in a slash so a pack folder name can follow.
     */
    private static String getRingtoneDir(){
        return  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "timekeeper" + "/" ;
    }

    /**
     * Gives a path only on the hour. For example, index 3 at 14:00 gives
     * <root>/timekeeper/timekeeper_standard/14.mp3. At any other minute the single slot stays
     * null, which getChimeSounds treats as the signal to fall back. An index outside 3 to 7 adds
     * no pack folder and yields <root>/timekeeper/14.mp3.
     */
    private static String[] getDownloadedSoundPath(int index, Calendar now) {
        String[] paths = new String[1];

        int hour = now.get(Calendar.HOUR_OF_DAY);
        if(now.get(Calendar.MINUTE)==0){
            StringBuilder builder = new StringBuilder();

            // 设备路径
            builder.append(getRingtoneDir());
            switch (index) {
                case 3:
                    builder.append("timekeeper_standard/");
                    break;
                case 4:
                    builder.append("timekeeper_concise/");
                    break;
                case 5:
                    builder.append("timekeeper_reporter/");
                    break;
                case 6:
                    builder.append("timekeeper_sweet/");
                    break;
                case 7:
                    builder.append("timekeeper_sichuan/");
                    break;
            }

            builder.append(hour).append(".mp3");
            paths[0] = builder.toString();
        }

        return paths;
    }

    public static String[] getChimeSounds(Context context, Calendar now) {
        String[] paths = null;
        ChimeItemFactory factory = new ChimeItemFactory(context);

        SharedPreferences settings = context.getSharedPreferences("chime_ringtones", Context.MODE_PRIVATE);
        switch (settings.getInt("index", 0)) {
            // 默认语音报时。
            case 0:
                // Stored index 0 is the default voice, built through factory index 1.
                paths = factory.createItem(1).getLabels(now);
                break;
            // BenClock
            case 1:
                paths = getBenClockSounds(now);
                break;
            // 禽兽之声
            case 2:
                paths = getAnimalSounds(now);
                break;

            // 从远程下载。
            default:
                // A null first slot means it is not on the hour, so the spoken time is used
                // instead; with a pack selected, 14:30 plays the default voice.
                paths = getDownloadedSoundPath(settings.getInt("index", 0), now);
                if(paths[0] == null) {
                    paths = factory.createItem(1).getLabels(now);
                }
                break;
        }
        return paths;
    }

    /**
     * Picks one animal asset by hour range. The ranges cover 0 to 23 with no overlap, so exactly
     * one branch sets the slot; hour 22 gives owl.mp3. The minute is not checked.
     */
    private static String[] getAnimalSounds(Calendar now) {
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String[] paths = new String[1];

        if(19 <= hour && hour <= 20){
            paths[0] = "animals_sound/wolf.mp3";
        }

        if(21 <= hour && hour <=23){
            paths[0] = "animals_sound/owl.mp3";
        }

        if(0 <= hour && hour <= 3){
            paths[0] = "animals_sound/cat.mp3";
        }

        if(4 <= hour && hour <= 5){
            paths[0] = "animals_sound/bird.mp3";
        }

        if(6 <= hour && hour <= 8){
            paths[0] = "animals_sound/chicken.mp3";
        }

        if(9 <= hour && hour <= 12){
            paths[0] = "animals_sound/farm.mp3";
        }

        if(13 <= hour && hour <= 16){
            paths[0] = "animals_sound/gnoll.mp3";
        }

        if(17 <= hour && hour <= 18){
            paths[0] = "animals_sound/sheep.mp3";
        }

        return paths;
    }

    /**
     * Uses the half-hour sound at minute 30 and the hour sound at every other minute, including
     * minutes that are neither.
     */
    private static String[] getBenClockSounds(Calendar now) {
        int minute = now.get(Calendar.MINUTE);
        String[] paths = new String[1];
        if (minute == 30) {
            paths[0] = "ben_clock/halfhour.mp3";
        } else {
            paths[0] = "ben_clock/hour.wav";
        }
        return paths;
    }



}
