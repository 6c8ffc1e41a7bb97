/*
 * Plays one video clip, or a numbered series of clips, from the app assets, and tells a Unity
 * GameObject when the activity closes. onCreate reads the clip name, clip count and callback
 * object from the intent, loads the layout and views by resource name, and selects the first clip.
 * Playback starts only once the surface exists, through SurfaceListener calling play. nextVideo
 * advances the clip index, and play's completion listener chains to the next clip until none is
 * left. onPause saves the position, which the next prepare seeks to, and onDestroy releases the
 * player and sends onPlayVideoActivityDestroyed.
 */
package com.torvilia.unityplugin;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class MyVideoActivity extends Activity {

    private VideoView _videoView = null;
    private SurfaceView _surfaceView = null;
    private MediaPlayer _mediaPlayer = null;
    /**
     * Base asset name from the intent; with several clips the numbered names are derived from it.
     */
    private String _videoName = "";             //视频文件名
    private String _currentPlayingVideoName = "";
    private int _videoClipCount = 1;
    /**
     * 1-based index of the clip nextVideo will select next, not of the one now playing.
     */
    private int _currentVideoIndex = 1;
    private int _videoWidth = 1136;
    private int _videoHeight = 640;
    private int _screenWidth = 1136;
    private int _screenHeight = 640;
    private int _modeScale = 1;

    /**
     * Playback position in milliseconds saved by onPause; zero means play from the start.
     */
    int _lastPosition = 0;
    /**
     * The goName extra replaces this default, and becomes null if the extra is absent.
     */
    String _gameObjectCallback = "Singleton";


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        _videoName = this.getIntent().getStringExtra("video");
        _videoClipCount = getIntent().getIntExtra("videoClipCount", 1);
        _videoWidth = getIntent().getIntExtra("videoWidth", 1136);
        _videoHeight = getIntent().getIntExtra("videoHeight", 640);
        _screenWidth = getIntent().getIntExtra("screenWidth", 1136);
        _screenHeight = getIntent().getIntExtra("screenHeight", 640);
        _modeScale = getIntent().getIntExtra("mode",1);
        _gameObjectCallback = this.getIntent().getStringExtra("goName");

        // A missing or empty name closes the activity before any player is created.
        if (TextUtils.isEmpty(_videoName)) {
            Toast.makeText(getApplicationContext(), "Error 101: 视频参数错误", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        //初始化视频播放UI
        int layoutid = SystemUtilsOperation.getResId("wd_playvideo", "layout");
        // A zero resource id is taken to mean the layout was not found.
        if ( layoutid == 0){
            Toast.makeText(getApplicationContext(), "Error 102: 加载播放窗口错误", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        setContentView(layoutid);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //surfaceViewForVideo
        int surfaceViewId = SystemUtilsOperation.getResId("wd_surfaceViewForVideo", "id");
        // From here on onDestroy has a player to stop and release.
        _mediaPlayer = new MediaPlayer();
        _surfaceView = this.findViewById(surfaceViewId);
        if (_surfaceView == null) {
            Toast.makeText(getApplicationContext(), "Error 103: 加载播放组件错误", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        _surfaceView.getHolder().setKeepScreenOn(true);                                     //屏幕常亮
        // Playback waits for surfaceCreated, so play only runs once the holder has a surface to
        // draw on.
        _surfaceView.getHolder().addCallback(new SurfaceListener());                        //回调函数控制视频播放
        // Fixes the surface buffer at 1136x640; the system scales it to the view's size.
        _surfaceView.getHolder().setFixedSize(1136, 640);  //大小

        // Selects the first clip name only; the surface callback plays it. A clip count below 1
        // makes this fail at once, since index 1 already exceeds it.
        if(!this.nextVideo()){
            Toast.makeText(getApplicationContext(), "Error 104: 没找到视频文件", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        //跳过按钮
        Button btnClose = this.findViewById(SystemUtilsOperation.getResId("wd_videoJump", "id"));
        // Skipping just finishes, so onDestroy still reports to Unity.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVideoActivity.this.finish();
            }
        });
    }

    /**
     * Loads _currentPlayingVideoName into the shared player. reset returns it to the idle state so
     * a new data source can be set after an earlier clip. The asset's start offset and length are
     * passed because the descriptor can point into the packed APK.
     */
    private void play() throws IOException {
        _mediaPlayer.setDisplay(null);                    //先置空
        _mediaPlayer.reset();
        _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetFileDescriptor afd = this.getResources().getAssets().openFd(_currentPlayingVideoName);
        _mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        _mediaPlayer.setDisplay(_surfaceView.getHolder());
        _mediaPlayer.prepareAsync();
        // Once prepared, a saved position is applied and cleared before start, so it is used only
        // once.
        _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A position saved by onPause can only be sought once the player is prepared.
                if (_lastPosition > 0) {
                    _mediaPlayer.seekTo(_lastPosition);
                    _lastPosition = 0;
                }
                _mediaPlayer.start();
            }
        });
        // Chains clips on the same player: with a count of 3 and "intro.mp4", the clips
        // intro_1.mp4, intro_2.mp4 and intro_3.mp4 play, then index 4 exceeds 3 and the activity
        // finishes.
        _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp){
                if(!nextVideo())
                    finish();
                else {
                    try {
                        play();
                    } catch (IOException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returns false once the index passes the clip count. For more than one clip the index is
     * inserted before the extension, so the name must have the form base.ext: "intro.mp4" at index
     * 2 gives "intro_2.mp4".
     */
    private boolean nextVideo(){
        if(_currentVideoIndex > _videoClipCount){
            return false;
        }
        if(_videoClipCount == 1){
            _currentPlayingVideoName = _videoName;
        }
        else{
            String[] parts = _videoName.split("\\.");
            _currentPlayingVideoName = parts[0] + "_" + _currentVideoIndex + "." + parts[1];
        }
        _currentVideoIndex++;
        return true;
    }

    /**
     * surfaceCreated also runs when the surface is rebuilt after the activity returns, which is
     * how a paused clip resumes.
     */
    private class SurfaceListener implements SurfaceHolder.Callback{
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {}

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A saved position restarts the current clip, and onPrepared seeks to it. The position
            // is then cleared, so a later surface creation starts from zero.
            if ( _lastPosition > 0 )
            {
                try{
                    play();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }else {
                // With no saved position an IO failure closes the activity, while the branch above
                // only logs.
                try {
                    play();
                } catch (IOException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {}
    }

    @Override
    protected void onPause() {
        // Only a playing player's position is kept; stop leaves the player stopped, and play
        // resets it later.
        if (_mediaPlayer.isPlaying()) {
            _lastPosition =_mediaPlayer.getCurrentPosition();
            _mediaPlayer.stop();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (_mediaPlayer != null) {

            if( _mediaPlayer.isPlaying()){
                _mediaPlayer.stop();
            }
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        // An empty or missing goName throws here, after the player is released but before
        // super.onDestroy.
        if (TextUtils.isEmpty(_gameObjectCallback)) {
            throw new NullPointerException("gameObject is null, please set gameObject first");
        }

        // Sends the base name from the intent, not the numbered clip name.
        UnityPlayer.UnitySendMessage(_gameObjectCallback, "onPlayVideoActivityDestroyed", _videoName);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps key presses from Activity's default
        // handling, which includes the Back key; the skip button is the way out.
        return false;
    }
}
