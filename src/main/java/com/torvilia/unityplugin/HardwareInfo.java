/*
 * Reads CPU and memory facts from Linux proc and sysfs files and from ActivityManager, falling
 * back to "", 0 or 1 when a source cannot be read. getCPUMaxFreqK relies on getCPUCoreNum to know
 * how many per-core frequency files to read. getAvailableMemoryKB returns 0 until
 * SystemUtilsOperation._contextUnity is set.
 */
package com.torvilia.unityplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class HardwareInfo {
	private static String LOG_TAG = "UnityPlugin";
	/**
	 * Returns everything after the first whitespace on the first line whose first token is
	 * Hardware, ignoring case. For example, "Hardware : X" gives ": X", because the colon is part
	 * of the second token; it returns "" when no such line exists.
	 */
	public static String getCPUName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text;
			while ((text = br.readLine()) != null) {
				String[] array = text.split("\\s+", 2);
				if (array.length == 2 && array[0].equalsIgnoreCase("Hardware")) {
					br.close();
					return array[1];
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			Log.d(LOG_TAG, e.getMessage());
		} catch (IOException e) {
			Log.d(LOG_TAG, e.getMessage());
		}

		return "";
	}

	/**
	 * Reads cpuinfo_max_freq for each core through a cat process and keeps the largest value, in
	 * the kHz units the file uses. A core whose read fails or does not parse adds nothing, so the
	 * result is 0 if no core can be read.
	 */
	public static int getCPUMaxFreqK() {
		int result = 0;
		int coreCount = getCPUCoreNum();
		for (int i = 0; i < coreCount; i++) {
			String cmd = "/sys/devices/system/cpu/cpu" + i
					+ "/cpufreq/cpuinfo_max_freq";
			String maxFrequency = "";
			ProcessBuilder cmdbuilder = new ProcessBuilder(
					new String[] { "/system/bin/cat", cmd });
			try {
				Process process = cmdbuilder.start();
				InputStream inputStream = process.getInputStream();
				byte[] buffer = new byte[1024];
				while (inputStream.read(buffer) != -1) {
					maxFrequency = maxFrequency + new String(buffer);
				}
				inputStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				maxFrequency = "0";
			}
			try {
				// Strips one leading and one trailing double quote before trimming and parsing.
				if (maxFrequency.indexOf("\"") == 0) {
					maxFrequency = maxFrequency.substring(1,
							maxFrequency.length());
				}
				if (maxFrequency.lastIndexOf("\"") == (maxFrequency.length() - 1)) {
					maxFrequency = maxFrequency.substring(0,
							maxFrequency.length() - 1);
				}
				int freqvalue = Integer.parseInt(maxFrequency.trim());
				if (freqvalue > result) {
					result = freqvalue;
				}
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Counts entries named cpu followed by digits only, so cpufreq and cpuidle are skipped. Any
	 * failure, such as listFiles returning null, keeps the default of 1.
	 */
	public static int getCPUCoreNum()
	{
		int result = 1;
		try {
		// Get directory containing CPU info
		    File dir = new File("/sys/devices/system/cpu/");
		// Filter to only list the devices we care about
		class CpuFilter implements FileFilter {

			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a number
				return Pattern.matches("cpu[0-9]+", pathname.getName());
			}
		}

		// Return the number of cores (virtual CPU devices)
		File[] files = dir.listFiles(new CpuFilter());
		Log.d(LOG_TAG, "CPU Count: "+files.length);
		result = files.length;
		} catch(Exception e) {
			Log.d(LOG_TAG, "CPU Count: Failed.");
		 	e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Parses the second token of the first /proc/meminfo line, normally MemTotal in kB; e.g.
	 * "MemTotal: 3809300 kB" gives 3809300. Each token is logged, and an IOException leaves the
	 * result at 0.
	 */
	public static long getTotalMemoryKB() {
		long size=0;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String arrays[] = br.readLine().split("\\s+");
			for(String s: arrays) {
				Log.i(LOG_TAG, s +"\t");
			}
			size = Long.valueOf(arrays[1]).intValue();
			br.close();
		} catch(IOException e) {

		}
		return size;
	
	}
	
    /**
     * Converts ActivityManager's available memory from bytes to KB by integer division, dropping
     * any remainder.
     */
    public static long getAvailableMemoryKB() {
    	if (SystemUtilsOperation._contextUnity==null)
    		return 0;
        ActivityManager mActivityManager = (ActivityManager) SystemUtilsOperation._contextUnity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        return mi.availMem / 1024;
    }
}
