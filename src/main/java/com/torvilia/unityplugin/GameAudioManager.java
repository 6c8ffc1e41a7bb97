/*
 * Records voice clips as AMR-WB files under the app's external files directory, keeps a list of
 * known clip names, and plays clips back through a rotating pool of MediaPlayers. init must be
 * called first, because every path is built from the directory it sets. startRecord stops any
 * running recording and probes the microphone with a short AudioRecord start. If the probe fails,
 * it asks for the permission or sends the user to the app settings screen. Only names in
 * _listAudios can be played, and clear deletes only those; all UI and permission calls go through
 * UnityPlayer.currentActivity.
 */
package com.torvilia.unityplugin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GameAudioManager {
	/**
	 * Empty until init; every file path joins it with a separator and the clip name.
	 */
	private String _strAudioStorageDirectory = "";
	private MediaRecorder _mediaRd = null;

	ArrayList<String> _listAudios = new ArrayList<String>();
	/**
	 * Pool of at most 15 players, created lazily, with countMediaPlayer pointing at the next slot
	 * to hand out.
	 */
	ArrayList<MediaPlayer> _listMediaPlayer = new ArrayList<MediaPlayer>();
	private int countMediaPlayer = 0;
	File _tempAudioFile = null;
	/**
	 * Set on the first request, so later calls can tell a denial that may be asked again from one
	 * where the rationale check returns false.
	 */
	private boolean _recordPermissionAsked = false;
	
public void init(String subDirectory)
{
// subDirectory is appended directly, so it should begin with a separator.
_strAudioStorageDirectory = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + subDirectory;
	
	File audioDir = new File(_strAudioStorageDirectory);
	if(!audioDir.exists())
		audioDir.mkdirs();
	
}

/**
 * deleteAudio removes entries from _listAudios, so this loop walks it backward.
 */
public void clear()
{
	for (int i=_listAudios.size()-1; i>=0; --i)
	{
		deleteAudio(_listAudios.get(i));
	}
	_listAudios.clear();
}

/**
 * Deletes the file if it exists and drops the name from the list; a name missing from the list
 * still has its file removed.
 */
public void deleteAudio(String strAudioFileName)
{
	File file = new File(_strAudioStorageDirectory + File.separator  +strAudioFileName);
	if (file.exists())
		file.delete();
	
	_listAudios.remove(strAudioFileName);
}

/**
 * Keeps names unique, so recording again under the same name reuses one entry.
 */
public void addAudioName(String strAudioName)
{
	if (!_listAudios.contains(strAudioName))
		_listAudios.add(strAudioName);
}

@TargetApi(Build.VERSION_CODES.M)
private  void requestRecorderPermission() {
    // The rationale check is also false before the first request, so the first one is always made.
    if (!_recordPermissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO)) {
        // 此方法，在用户想禁止此权限的时候，会返回一个true，用户选择不再询问时，返回值为false。

        // 用户禁止权限，或者第一次进入此app，都会走函数requestPermissions()，然后走回调函数
        _recordPermissionAsked = true;
        // The result comes back through the activity's permission callback; this call returns at
        // once, and the startRecord that triggered it has already returned false.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1234);
    } else {
        // 有些权限，用户选择禁止后，会变成灰色，系统不再弹出提示框。这种权限就得这样引导开启 ......
        gotoAppDetailAct();
    }
}

// 引导用户手动打开权限
@TargetApi(Build.VERSION_CODES.M)
private void gotoAppDetailAct() {

	AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
	builder.setMessage( "您需要在设置中手动打开录音权限，才能使用语音聊天功能") ;
	builder.setTitle("提示") ;
	// The positive button opens this app's details page in system settings and also requests the
	// permission again; the negative button only closes the dialog.
	builder.setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent localIntent = new Intent();
			localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
			UnityPlayer.currentActivity.startActivityForResult(localIntent, 123);
			UnityPlayer.currentActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 123);
			
		}
	});
	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
	builder.create().show();
	
	
}

	
public boolean isHasPermission()
{
	// Tests access by actually starting a 44.1 kHz 16-bit stereo capture; if the recorder does not
	// reach the recording state, the permission counts as missing. The AudioRecord is released in
	// both branches.
	int sampleRate = 44100;
	int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO,
			AudioFormat.ENCODING_PCM_16BIT);
	AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
	try {
		audioRecord.startRecording();
	} catch (IllegalStateException e) {
		e.printStackTrace();
	}
	if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
		// Without the permission the recorder is uninitialized, and stop() would throw.
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			audioRecord.stop();
		audioRecord.release();
		return false;
	}else
	{
		audioRecord.stop();
		audioRecord.release();
		return true;
	}
}

/**
 * Returns true only once recording has started. Exceptions during setup are caught here: the
 * recorder is released, the settings dialog is shown and false is returned.
 */
public boolean startRecord(String fileName) throws IllegalStateException, IOException
{
	String filePath = _strAudioStorageDirectory + File.separator + fileName;
	try
	{
		stopRecord();
		if (!isHasPermission())
		{
			requestRecorderPermission();
			return false;
		}
		_tempAudioFile = new File(filePath);
		if (_tempAudioFile == null)
			return false;
		
		// The name is registered before prepare, so it stays in the list even when recorder setup
		// fails after this point.
		addAudioName(fileName);
		_mediaRd = new MediaRecorder();
		_mediaRd.reset();
		_mediaRd.setAudioSource(MediaRecorder.AudioSource.MIC);
		_mediaRd.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
		_mediaRd.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		_mediaRd.setOutputFile(filePath);
		_mediaRd.prepare();
		_mediaRd.start();
		
		return true;
	}
	catch (Exception e) {
		if (_mediaRd != null) {
			_mediaRd.release();
			_mediaRd = null;
		}
		gotoAppDetailAct();
		return false;
	}
	
}

/**
 * MediaRecorder.stop throws if called too soon after start; that is ignored and the recorder is
 * still released and cleared.
 */
public void stopRecord()
{
	if (_mediaRd == null)
		return;
	
	try {
		_mediaRd.stop();
	} catch (Exception e) {
	} finally {
		_mediaRd.release();
		_mediaRd = null;
	}
}


/**
 * Round-robin over 15 slots: while fewer than 15 players exist, a new one is created for the slot,
 * and after that slots are reused in order. For example, the 16th call resets the counter to 0 and
 * returns the first player, which playAudio then resets, cutting off whatever it was playing.
 */
MediaPlayer GetOneMediaPlayer()
{
	if (countMediaPlayer == 15)
		countMediaPlayer = 0;
	if( _listMediaPlayer.size() <= (countMediaPlayer % 15))
	{
		MediaPlayer newMediaPlayer = new MediaPlayer();
		_listMediaPlayer.add(newMediaPlayer);
		countMediaPlayer++;
		return newMediaPlayer;
	}else
	{
		return _listMediaPlayer.get((countMediaPlayer++) % 15);
	}
}

/**
 * Returns silently when the name is unknown or its file is missing; errors from setDataSource and
 * prepare reach the caller.
 */
public void playAudio(String strAudioName) throws IllegalArgumentException, IllegalStateException, IOException
{
	if (!_listAudios.contains(strAudioName))
		return;
	
	strAudioName = _strAudioStorageDirectory + File.separator + strAudioName;

	File file = new File(strAudioName);
	
	if (!file.exists())
		return;
	
    MediaPlayer audioPlayer = GetOneMediaPlayer();
	
	// reset is needed because a reused player may still be playing, or be prepared with an earlier
	// file.
	audioPlayer.reset();
	audioPlayer.setDataSource(file.getAbsolutePath());
	audioPlayer.prepare();
	audioPlayer.start();	
}
}
