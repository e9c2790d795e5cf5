// Stands in for mobile-ffmpeg's FFmpeg (not served): hands the arguments to the machine's ffmpeg program.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Runs ffmpeg with the arguments; answers its exit code (0 = success), logging its output. */
    public static int execute(String[] arguments) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        args.addAll(Arrays.asList(arguments));
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                Log.d("mobile-ffmpeg", line);
            }
            return p.waitFor();
        } catch (Exception e) {
            Log.e("mobile-ffmpeg", "ffmpeg failed", e);
            return 1;
        }
    }
}
