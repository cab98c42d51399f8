/*
 * Builds the spoken-time sequence for the default voice as asset paths. It is an opening clip, the
 * hour as one or two number clips and a dot clip, followed for non-zero minutes by the minute
 * clips and a closing minute clip. Each number is split into a tens clip and a units clip, so only
 * 0 to 9 and the tens 10 to 50 need recordings.
 */
package com.bravanor.chime;

import java.util.Calendar;

public class DefaultVoiceChime extends ChimeRingtone {

    /**
     * Splits a number into clips: 7 gives [7], 40 gives [40] and 23 gives [20, 3]. A zero units
     * digit above 9 is dropped so that 40 is not read as 40 and 0.
     */
    private String[] splitNumber(int num) {
        int left = (num / 10) * 10;
        int right = num % 10;
        String[] parts;
        if(num < 10) {
            parts = new String[] { voicePathForNumber(num) };
        }else {
            if (right != 0) {
                parts = new String[] { voicePathForNumber(left), voicePathForNumber(right) };
            } else {
                parts = new String[] { voicePathForNumber(left) };
            }
        }

        return parts;
    }

    /**
     * A number outside 0 to 9 and the tens 10 to 50 appends nothing and gives default_voice/.wav.
     * Hours and minutes split by splitNumber stay within range.
     */
    private String voicePathForNumber(int number)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("default_voice/");

        if(0 <= number && number<=9){
            builder.append(number);
        }else if(number == 10 || number ==20 || number == 30 || number == 40 || number ==50){
            builder.append(number);
        }

        builder.append(".wav");

        return builder.toString();
    }

    @Override
    public String[] getLabels(Calendar now) {
        String[] labels = null;

        String[] hours = splitNumber(now.get(Calendar.HOUR_OF_DAY));
        String[] minutes = splitNumber(now.get(Calendar.MINUTE));

        // 现在是。
        if(hours.length == 1){
            if(minutes.length == 1){
                // Minute 0 also splits into one part, so it is checked here to leave the minutes
                // out on the hour: 9:00 gives nowtime, 9, dot.
                if(now.get(Calendar.MINUTE)!=0){
                    labels = new String[]{"default_voice/nowtime.wav", hours[0], "default_voice/dot.wav", minutes[0], "default_voice/minute.wav"};
                }
                // 整点。
                else {
                    labels = new String[]{"default_voice/nowtime.wav", hours[0], "default_voice/dot.wav"};
                }
            }else {
                // For example, 9:25 gives nowtime, 9, dot, 20, 5, minute.
                labels = new String[]{"default_voice/nowtime.wav", hours[0], "default_voice/dot.wav", minutes[0], minutes[1], "default_voice/minute.wav"};
            }
        }else {
            if(minutes.length == 1){
                if(now.get(Calendar.MINUTE)!=0){
                    labels = new String[]{"default_voice/nowtime.wav", hours[0], hours[1],"default_voice/dot.wav", minutes[0], "default_voice/minute.wav"};
                }else {
                    labels = new String[]{"default_voice/nowtime.wav", hours[0], hours[1],"default_voice/dot.wav"};
                }
            }else {
                labels = new String[]{"default_voice/nowtime.wav", hours[0], hours[1],"default_voice/dot.wav", minutes[0], minutes[1], "default_voice/minute.wav"};
            }
        }

        return labels;
    }
}
