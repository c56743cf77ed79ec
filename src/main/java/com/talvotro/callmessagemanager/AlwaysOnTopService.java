/*
 * Runs a draggable always-on-top call panel that drives outbound calling from JSON commands
 * exchanged over a WebSocket. onStartCommand reads the connection and login values, adds the
 * overlay, registers a call-state listener and opens the socket, and onOpen sends the login. Every
 * later server message, button press or call-state change is routed through MyAsyncTask, whose
 * onPostExecute branches on a command word to send JSON or update the panel. startFlag, dialFlag,
 * finishFlag, the v1..v5 fields and the call timestamps are shared by all these paths and decide
 * which buttons act. A normal cycle runs: reqdata reply, dial, offhook, result button,
 * updateresult, then the next reqdata one second later while startFlag is still true.
 */
package com.talvotro.callmessagemanager;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * A started, unbound service; all state lives in fields because button listeners, timers, the
 * call-state listener and socket callbacks all act on this one instance.
 */
public class AlwaysOnTopService extends Service {

    /**
     * Upper limits for the overlay's left and top offsets. -1 means not yet measured, so the first
     * ACTION_DOWN computes them from the display size and the laid-out view size.
     */
    private int MAX_X = -1, MAX_Y = -1;

    /**
     * Layout of the overlay window. Because gravity is TOP|LEFT, x and y are offsets from the
     * top-left corner, and every drag or clamp edits them in place before updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    /**
     * The inflated panel that is added to the window manager; onDestroy removes it and sets it to
     * null.
     */
    View mView;

    /**
     * Window offset captured at ACTION_DOWN. Each ACTION_MOVE adds the finger's total travel to it
     * rather than summing small steps, so rounding to int never accumulates.
     */
    private int PREV_X, PREV_Y;
    /**
     * Raw screen coordinates of the touch-down, used as the origin when measuring the finger's
     * travel.
     */
    private float START_X, START_Y;

    /**
     * Created only by addOpacityController.
     */
    private SeekBar mSeekBar;

    LinearLayout resultView;
    TextView textStatus;
    TextView textPhone;
    TextView textName;
    TextView textAddr;
    TextView start_Button;
    TextView stop_Button;
    TextView finish_Button;

    /**
     * Result buttons: pressing one while a call is active hangs up and reports that button's
     * number, 1 to 6, as the result code.
     */
    TextView one_button;
    TextView two_button;
    TextView three_button;
    TextView four_button;
    TextView five_button;
    TextView six_button;

    /**
     * Set from v2 of a successful login reply. While it is empty the OFFHOOK, IDLE, SENDSMS and
     * SENDLMS branches send nothing, and WORKOUT empties it again.
     */
    String agentCode = "";
    /**
     * Labels from the reqresult reply. Only the first five buttons receive a server label; the
     * sixth keeps the text from the layout.
     */
    String button1 = "";
    String button2 = "";
    String button3 = "";
    String button4 = "";
    String button5 = "";

    /**
     * true from Start until Stop or socket close. It is checked one second after each result is
     * sent to decide whether to request the next number.
     */
    boolean startFlag = false;
    /**
     * true from OFFHOOK until a result button, UPDATERESULT or socket close. The result buttons
     * act only while it is true.
     */
    boolean dialFlag = false;
    /**
     * Set by Finish, or by a close that the user did not trigger; SOCKET_CLOSE exits the process
     * when it finds it already true.
     */
    boolean finishFlag = false;

    /**
     * Default shared preferences. They supply the login values, the test number and the saved
     * overlay position, and the drag handler writes back to them.
     */
    SharedPreferences sharedPref;
    String id;
    String passwd;
    String phone;
    /**
     * Copied from v4 and v3 of the login reply.
     */
    String rejectYN;
    String recordSec;

    /**
     * Replaced on every MyWebSocket call; every outgoing JSON message goes through it.
     */
    WebSocketClient mWebSocketClient;


    /**
     * Wall-clock milliseconds of the last OFFHOOK and IDLE states. 0 means not seen yet for the
     * current number, and REQDATA and UPDATERESULT reset both.
     */
    long time_offhook = 0;
    long time_idle = 0;
    /**
     * Call and wait durations in whole seconds, computed only in UPDATERESULT.
     */
    long time_call = 0;
    long time_wait = 0;

    /**
     * cid is sent as v1 of the login message, and destIP is the host part of the socket address.
     */
    String cid;
    String destIP;

    /**
     * Last received text and its parsed fields. These persist between messages, so a key missing
     * from a message keeps its earlier value. v1 and v3 are also overwritten with outgoing values
     * before a reply is sent.
     */
    String rMessage;
    String cmd;
    String v1;
    String v2;
    String v3;
    String v4;
    String v5;

    /**
     * When exactly 11 characters long, it replaces the destination of every call and text message.
     */
    String testphone = "";    // 테스트전화번호

    /**
     * The number and record id from the server, echoed back in the offhook, idle and updateresult
     * messages.
     */
    String destPhone;         // 목적지 전화번호
    String dataID;

    /**
     * Zero-padded parts of the call clock shown in textStatus.
     */
    String sHour;
    String sMinute;
    String sSecond;
    /**
     * Last call state seen by the listener; killCall only tries to hang up while it is OFFHOOK.
     */
    int phoneState;
    int hour, minute, second;
    /**
     * Call-clock timer. A new one is created at each OFFHOOK and cancelled at IDLE and in
     * onDestroy.
     */
    Timer timer;
    TimerTask timerTask;

    TelephonyManager mTelephonyManager;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Saved overlay position. 0 is treated as no saved value.
     */
    int mParamsX, mParamsY;

    /**
     * Each call inflates and adds another panel, registers the listener again and opens another
     * socket. The intent must carry the cid and destIP extras. START_NOT_STICKY keeps the system
     * from recreating the service after it kills it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        cid = intent.getStringExtra("cid");
        destIP = intent.getStringExtra("destIP");

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        id = sharedPref.getString("id", "");
        passwd = sharedPref.getString("passwd", "");
        testphone = sharedPref.getString("testphone", "");
        mParamsX = sharedPref.getInt("paramsX", 0);
        mParamsY = sharedPref.getInt("paramsY", 0);

        final int LAYOUT_FLAG;

        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = mWindowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Log.i("DEBUG", ">>> size.x : " + size.x + ", size.y : " + size.y);

        // TYPE_APPLICATION_OVERLAY is required from Android O onward; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Width is the display width minus 50; with the default x of 25 this leaves 25 pixels on
        // each side, so a 1080-pixel display gives a 1030-pixel panel. FLAG_NOT_FOCUSABLE passes
        // key input to the app underneath, and FLAG_KEEP_SCREEN_ON holds the display on while the
        // panel shows.
        mParams = new WindowManager.LayoutParams(
                size.x - 50,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        // A stored 0 counts as unset. A panel dragged exactly to the left or top edge therefore
        // reopens at 25 or 450.
        if ( mParamsX == 0) {
            mParams.x = 25;
        } else {
            mParams.x = mParamsX;
        }
        if ( mParamsY == 0) {
            mParams.y = 450;
        } else {
            mParams.y = mParamsY;
        }

        mView = inflate.inflate(R.layout.popupmsg, null);
        mView.setOnTouchListener(mViewTouchListener);
        // The view must be attached before findViewById and the listeners below, because the later
        // branches update these views.
        mWindowManager.addView(mView, mParams);

        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener is registered from this thread, so call-state callbacks arrive here on the
        // main thread and can touch the views directly.
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        textStatus = mView.findViewById(R.id.tv_status);
        textPhone = mView.findViewById(R.id.tv_phone);
        textName = mView.findViewById(R.id.tv_name);
        textAddr = mView.findViewById(R.id.tv_addr);

        start_Button = mView.findViewById(R.id.start_Button);
        stop_Button = mView.findViewById(R.id.stop_Button);
        finish_Button = mView.findViewById(R.id.finish_Button);

        one_button = mView.findViewById(R.id.button1);
        two_button = mView.findViewById(R.id.button2);
        three_button = mView.findViewById(R.id.button3);
        four_button = mView.findViewById(R.id.button4);
        five_button = mView.findViewById(R.id.button5);
        six_button = mView.findViewById(R.id.button6);


        // Finish acts only when no request or call is in progress. Setting finishFlag before
        // WORKOUT makes the close that WORKOUT triggers exit the process.
        finish_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "startFlag : " + startFlag + ", dialFlag : " + dialFlag);
                if (startFlag == false && dialFlag == false) {
                    finishFlag = true;
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.execute("WORKOUT");
                }

            }
        });

        // Start changes the button colours, marks startFlag and sends REQDATA through execute. The
        // reply to that request begins the first call.
        start_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startFlag == false && dialFlag == false) {       // 자료요청이 없을때에만 자료요청 시작..
                    start_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    stop_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                    finish_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    textStatus.setText("자료호출");
                    startFlag = true;
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.execute("REQDATA");
                }
            }
        });

        // Stop calls onPostExecute directly, so BREAK is sent at once on this thread. Clearing
        // startFlag also makes the pending one-second follow-up skip the next request.
        stop_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startFlag == true) {             // 자료요청중일때에만 자료요청 중지
                    start_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                    stop_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    finish_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                    startFlag = false;
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("BREAK");
                }
            }
        });

        // All six result buttons follow one sequence. dialFlag is cleared first so a second press
        // is ignored; then the call is ended and v3 is set to the button number. UPDATERESULT is
        // then run synchronously, and it reads v3.
        one_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "1. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "1";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        two_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "2. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "2";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        three_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "3. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "3";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        four_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "4. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "4";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        five_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "5. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "5";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        six_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DEBUG", "6. dialFlag : " + dialFlag + ", startFlag : " + startFlag);
                // 전화끊기
                if (dialFlag == true) {
                    dialFlag = false;
                    killCall(getApplicationContext());
                    textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                    textStatus.setText("전화종료");
                    v3 = "6";
                    AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                    asyncTask.onPostExecute("UPDATERESULT");
                }
            }
        });

        MyWebSocket();


        return START_NOT_STICKY;
    }

    /**
     * After rotation or another display change, the limits are recomputed from the new size and
     * the current offset is clamped into them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setMaxPosition();
        optimizePosition();
        mWindowManager.updateViewLayout(mView, mParams);
    }

    @Override
    public void onDestroy() {
        // The panel is removed before the window manager reference is dropped. The call-state
        // listener, the clock timer and the socket are then stopped so no callback reaches views
        // that are gone.
        if (mWindowManager != null) {
            mWindowManager.removeView(mView);
            mView = null;
        }
        mWindowManager = null;
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
        }
        super.onDestroy();
    }

    /**
     * Limit equals display size minus view size. For example, 1080 - 1030 = 50, so x may range
     * from 0 to 50. The view size is 0 before its first layout.
     */
    private void setMaxPosition() {
        DisplayMetrics matrix = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(matrix);
        MAX_X = matrix.widthPixels - mView.getWidth();
        MAX_Y = matrix.heightPixels - mView.getHeight();
    }

    /**
     * The upper clamp runs first and the floor at 0 runs last, so the result is 0 when the limit
     * is negative because the view is larger than the display. With MAX_X at 50, an x of 80
     * becomes 50 and an x of -12 becomes 0.
     */
    private void optimizePosition() {
        if (mParams.x > MAX_X) {
            mParams.x = MAX_X;
        }
        if (mParams.y > MAX_Y) {
            mParams.y = MAX_Y;
        }
        if (mParams.x < 0) {
            mParams.x = 0;
        }
        if (mParams.y < 0) {
            mParams.y = 0;
        }
    }

    /**
     * Returning true consumes ACTION_DOWN, which is needed for the following ACTION_MOVE events to
     * reach this listener.
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (MAX_X == -1) {
                        setMaxPosition();
                    }
                    START_X = event.getRawX();
                    START_Y = event.getRawY();
                    PREV_X = mParams.x;
                    PREV_Y = mParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // New offset is the saved offset plus the finger's travel. A touch-down at raw
                    // x 300, now at 340, with PREV_X 25 gives x = 65.
                    int x = (int) (event.getRawX() - START_X);
                    int y = (int) (event.getRawY() - START_Y);
                    mParams.x = PREV_X + x;
                    mParams.y = PREV_Y + y;
                    optimizePosition();
                    mWindowManager.updateViewLayout(mView, mParams);
                    Log.i("DEBUG", "X : " + mParams.x + "  Y : " + mParams.y);
                    // The position is written on every move with apply, which writes
                    // asynchronously, and onStartCommand restores it next time.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("paramsX", mParams.x);
                    editor.putInt("paramsY", mParams.y);
                    editor.apply();
            }
            return true;
        }
    };

    /**
     * Adds a full-width slider as its own overlay window. Progress 0 to 100 maps to panel alpha
     * 0.0 to 1.0, so 40 gives 0.4.
     */
    private void addOpacityController() {
        mSeekBar = new SeekBar(this);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mParams.alpha = progress / 100f;
                mWindowManager.updateViewLayout(mView, mParams);
            }
        });

        final int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowManager.addView(mSeekBar, params);
    }

    /**
     * Each instance handles one command word. doInBackground returns the word unchanged, and
     * onPostExecute does the work. Through execute the second part runs on the main thread after a
     * worker pass. Several callers skip execute and call onPostExecute directly, which runs the
     * branch at once on the caller's thread and bypasses doInBackground, including its dialFlag
     * reset.
     */
    public class MyAsyncTask extends AsyncTask<String, Void, String> {
        String message;     // ONMESSAGE: 이 작업이 받은 메시지

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.i("DEBUG", "백그라운드 실행 : " + strings[0]);
            // Each known word maps to itself, and only UPDATERESULT has a side effect. Any other
            // word yields "NULL", which matches no branch in onPostExecute.
            if (strings[0].equalsIgnoreCase("LOGIN")) {
                return "LOGIN";
            } else if (strings[0].equalsIgnoreCase("REQRESULT")) {
                return "REQRESULT";
            } else if (strings[0].equalsIgnoreCase("REQDATA")) {
                return "REQDATA";
            } else if (strings[0].equalsIgnoreCase("UPDATERESULT")) {
                dialFlag = false;
                Log.i("DEBUG", "UPDATERESULT dialFlag : " + dialFlag);
                return "UPDATERESULT";
            } else if (strings[0].equalsIgnoreCase("BREAK")) {
                return "BREAK";
            } else if (strings[0].equalsIgnoreCase("WORKOUT")) {
                return "WORKOUT";
            } else if (strings[0].equalsIgnoreCase("OFFHOOK")) {
                return "OFFHOOK";
            } else if (strings[0].equalsIgnoreCase("IDLE")) {
                return "IDLE";
            } else if (strings[0].equalsIgnoreCase("SENDSMS")) {
                return "SENDSMS";
            } else if (strings[0].equalsIgnoreCase("SENDLMS")) {
                return "SENDLMS";
            } else if (strings[0].equalsIgnoreCase("SOCKET_CLOSE")) {
                return "SOCKET_CLOSE";
            } else if (strings[0].equalsIgnoreCase("ONMESSAGE")) {
                return "ONMESSAGE";
            } else {
                return "NULL";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.equalsIgnoreCase("LOGIN")) {
                    MyWebSocket();
                } else if (result.equalsIgnoreCase("REQRESULT")) {
                    Log.i("DEBUG", "버튼값 요청");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd", "reqresult");
                        json.put("v1", "");
                        json.put("v2", "");
                        json.put("v3", "");
                        json.put("v4", "");
                        json.put("v5", "");
                        Log.i("DEBUG", "송신 : " + json.toString());
                        mWebSocketClient.send(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.equalsIgnoreCase("REQDATA")) {                 // 자료요청 전송
                    textStatus.setText("자료호출");
                    // Both timestamps are cleared so that the durations for the coming call start
                    // fresh.
                    time_idle = 0;
                    time_offhook = 0;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd", "reqdata");
                        json.put("v1", agentCode);
                        json.put("v2", "");
                        json.put("v3", "");
                        json.put("v4", "");
                        json.put("v5", "");
                        Log.i("DEBUG", "송신 : " + json.toString());
                        mWebSocketClient.send(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.equalsIgnoreCase("UPDATERESULT")) {       // 상담결과 업데이트
                    Log.i("DEBUG", "상담결과 전송");
                    one_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    two_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    three_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    four_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    five_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    six_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));

                    JSONObject json = new JSONObject();
                    try {
                        // Durations are whole seconds. With no IDLE seen, the call runs until now
                        // and wait is 0. Otherwise the call ends at IDLE, and wait is the time
                        // since IDLE. Offhook at 10,000 ms, idle at 70,000 and now at 75,000 give
                        // 60 and 5.
                        if (time_idle == 0) {      // 전화끊기 버튼을 눌러 종료한 경우
                            time_call = (System.currentTimeMillis() - time_offhook) / 1000;
                            time_wait = 0;
                        } else {
                            time_call = (time_idle - time_offhook) / 1000;
                            time_wait = (System.currentTimeMillis() - time_idle) / 1000;
                        }

                        // Fields sent: v1 record id, v2 number, v3 result code, v5 agent code, and
                        // v6 and v7 the call and wait seconds.
                        json.put("cmd", "updateresult");
                        json.put("v1", dataID);
                        json.put("v2", destPhone);
                        json.put("v3", v3);
                        json.put("v4", "");
                        json.put("v5", agentCode);
                        json.put("v6", time_call);
                        json.put("v7", time_wait);
                        Log.i("DEBUG", "송신 : " + json.toString());
                        mWebSocketClient.send(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    time_offhook = 0;
                    time_idle = 0;
                    time_call = 0;
                    time_wait = 0;

                    // The next request waits 1000 ms. The timer runs on its own thread and cancels
                    // itself after its single run, so startFlag is read at that moment rather than
                    // now.
                    int startRequestTime = 1000;
                    final Timer resetTimer = new Timer();
                    final TimerTask resetTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (startFlag == true) {                // 발신이 중지되였는지 여부를 확인하고 다음데이타를 요청
                                Log.i("DEBUG", "startFlag 값이 true라서 다음데이타요청(REQDATA), dialFlag 값은 " + dialFlag);
                                AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                                asyncTask.execute("REQDATA");
                            } else {
                                Log.i("DEBUG", "발송 중지중....");
                            }
                            resetTimer.cancel();
                        }
                    };
                    resetTimer.schedule(resetTask, startRequestTime);
                } else if (result.equalsIgnoreCase("BREAK")) {              //  상담중지 전송
                    Log.i("DEBUG", "상담중지 전송");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd", "break");
                        json.put("v1", agentCode);
                        json.put("v2", "");
                        json.put("v3", "");
                        json.put("v4", "");
                        json.put("v5", "");
                        Log.i("DEBUG", "송신 : " + json.toString());
                        mWebSocketClient.send(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.equalsIgnoreCase("WORKOUT")) {            // 작업종료 전송
                    Log.i("DEBUG", "업무종료 전송");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd", "workout");
                        json.put("v1", agentCode);
                        json.put("v2", "");
                        json.put("v3", "");
                        json.put("v4", "");
                        json.put("v5", "");
                        Log.i("DEBUG", "송신 : " + json.toString());
                        mWebSocketClient.send(json.toString());
                        agentCode = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        agentCode = "";
                        System.exit(0);
                    }
                    mWebSocketClient.close();

                } else if (result.equalsIgnoreCase("OFFHOOK")) {             // 전화받음 전송

                    Log.i("DEBUG", "OFFHOOK 전송");
                    if (agentCode.length() > 0) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("cmd", "offhook");
                            json.put("v1", destPhone);
                            json.put("v2", dataID);
                            json.put("v3", "");
                            json.put("v4", agentCode);
                            json.put("v5", "");

                            Log.i("DEBUG", "송신 : " + json.toString());
                            mWebSocketClient.send(json.toString());

                            // The status turns red with an empty text and the result buttons turn
                            // green. dialFlag becomes true, and only then do the result buttons
                            // act.
                            textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_red_rect));
                            textStatus.setText("");

                            one_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            two_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            three_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            four_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            five_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            six_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                            dialFlag = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The clock restarts at zero and ticks every 1000 ms beginning
                        // immediately, so the first text shown is 00 : 00 : 01. A later OFFHOOK
                        // replaces the timer field with a new timer.
                        second = 0;
                        minute = 0;
                        hour = 0;
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Carries seconds into minutes and minutes into hours: 0:59:59
                                // becomes 1:00:00 on the next tick.
                                second++;
                                if (second > 59) {          // 1분
                                    minute++;
                                    second = 0;
                                    if (minute > 59) {      // 1시간
                                        hour++;
                                        minute = 0;
                                    }
                                }
                                // Values below 10 get a leading zero, so hour 1, minute 5 and
                                // second 7 show as "01 : 05 : 07".
                                if (hour > 9) {
                                    sHour = "" + hour;
                                } else {
                                    sHour = "0" + hour;
                                }
                                if (minute > 9) {
                                    sMinute = "" + minute;
                                } else {
                                    sMinute = "0" + minute;
                                }
                                if (second > 9) {
                                    sSecond = "" + second;
                                } else {
                                    sSecond = "0" + second;
                                }
                                final String sTime = sHour + " : " + sMinute + " : " + sSecond;
                                textStatus.post(new Runnable() {         // 뷰는 메인스레드에서만 변경
                                    @Override
                                    public void run() {
                                        textStatus.setText(sTime);
                                    }
                                });
                            }
                        };
                        timer.schedule(timerTask, 0, 1000);
                    }
                } else if (result.equalsIgnoreCase("IDLE")) {             // 전화끊음 전송

                    Log.i("DEBUG", "IDLE 전송");
                    if (agentCode.length() > 0) {
                        // The clock stops at IDLE, and the result and durations are sent later by
                        // UPDATERESULT when a result button is pressed.
                        if (timer != null) {
                            timer.cancel();
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("cmd", "idle");
                            json.put("v1", destPhone);
                            json.put("v2", dataID);
                            json.put("v3", "");
                            json.put("v4", agentCode);
                            json.put("v5", "");
                            Log.i("DEBUG", "송신 : " + json.toString());
                            mWebSocketClient.send(json.toString());

                            textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_solid_rect));
                            textStatus.setText("전화종료");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (result.equalsIgnoreCase("SENDSMS")) {          // SMS 전송결과 전송

                    Log.i("DEBUG", "SENDSMS 결과 전송");
                    // Here v1 holds the "1" or "0" success flag set by the sendsms command
                    // handler, and v2 still holds the message text.
                    if (agentCode.length() > 0) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("cmd", "sendsms");
                            json.put("v1", v1);
                            json.put("v2", v2);
                            json.put("v3", agentCode);
                            json.put("v4", "");
                            json.put("v5", "");
                            Log.i("DEBUG", "송신 : " + json.toString());
                            mWebSocketClient.send(json.toString());
                            textStatus.setText("SMS 문자 발송");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (result.equalsIgnoreCase("SENDLMS")) {          // LMS 전송결과 전송

                    Log.i("DEBUG", "SENDLMS 결과 전송");
                    if (agentCode.length() > 0) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("cmd", "sendlms");
                            json.put("v1", v1);
                            json.put("v2", v2);
                            json.put("v3", agentCode);
                            json.put("v4", "");
                            json.put("v5", "");
                            Log.i("DEBUG", "송신 : " + json.toString());
                            mWebSocketClient.send(json.toString());
                            textStatus.setText("LMS 문자 발송");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if(result.equalsIgnoreCase("SOCKET_CLOSE")) {                    // 소켓 종료
                    // A close that Finish caused exits the process. Any other close shows a notice
                    // and sets finishFlag, so the next Finish or close also leads to exit. The
                    // resets below restore the idle button colours and clear both activity flags.
                    if (finishFlag == true) {
                        finishFlag = false;
                        Log.i("DEBUG", "업무종료 버튼을 눌렀음");
                        System.exit(0);
                    } else {
                        textStatus.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_red_rect));
                        textStatus.setText("서버와 통신이 종료되었습니다.");
                        finishFlag = true;
                    }
                    dialFlag = false;
                    startFlag = false;
                    start_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));
                    stop_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    finish_Button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_green_rect));

                    one_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    two_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    three_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    four_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    five_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));
                    six_button.setBackground(ContextCompat.getDrawable(AlwaysOnTopService.this, R.drawable.tv_gray_rect));

                } else if(result.equalsIgnoreCase("ONMESSAGE")) {

                    try {
                        // Only cmd and v1 to v5 are copied from the message. Other keys are logged
                        // and ignored, and any parse error falls into the outer catch, so nothing
                        // below runs.
                        rMessage = message;
                        Log.i("DEBUG", "수신 : " + rMessage);
                        JSONObject jsonObject = new JSONObject(rMessage);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Log.i("DEBUG", "key : " + key);
                            if (key.equalsIgnoreCase("cmd")) {
                                cmd = jsonObject.getString("cmd");
                            } else if (key.equalsIgnoreCase("v1")) {
                                v1 = jsonObject.getString("v1");
                            } else if (key.equalsIgnoreCase("v2")) {
                                v2 = jsonObject.getString("v2");
                            } else if (key.equalsIgnoreCase("v3")) {
                                v3 = jsonObject.getString("v3");
                            } else if (key.equalsIgnoreCase("v4")) {
                                v4 = jsonObject.getString("v4");
                            } else if (key.equalsIgnoreCase("v5")) {
                                v5 = jsonObject.getString("v5");
                            } else {
                                Log.i("DEBUG", "결과오류");
                            }
                        }
                        // Only a v1 of "1" counts as success. It stores the agent code and other
                        // login values, then asks for the button labels. Any other v1 does
                        // nothing.
                        if (cmd.equalsIgnoreCase("login")) {
                            if (v1.equalsIgnoreCase("1")) {
                                Log.i("DEBUG", "로그인 성공");
                                agentCode = v2;
                                recordSec = v3;
                                rejectYN = v4;
                                MyAsyncTask asyncTask = new MyAsyncTask();
                                asyncTask.execute("REQRESULT");
                            }
                        } else if (cmd.equalsIgnoreCase("reqresult")) {
                            Log.i("DEBUG", "버튼이름 등록");
                            // An empty label leaves that button's current text in place.
                            if(v1.length() > 0) {
                                button1 = v1;
                                one_button.setText(button1);
                            }
                            if(v2.length() > 0) {
                                button2 = v2;
                                two_button.setText(button2);
                            }
                            if(v3.length() > 0) {
                                button3 = v3;
                                three_button.setText(button3);
                            }
                            if(v4.length() > 0) {
                                button4 = v4;
                                four_button.setText(button4);
                            }
                            if(v5.length() > 0) {
                                button5 = v5;
                                five_button.setText(button5);
                            }
                        } else if (cmd.equalsIgnoreCase("reqdata")) {
                            Log.i("DEBUG", "호출할 전화번호 요청");
                            // In the reqdata reply, v1 is the record id, v2 the number, v3 the
                            // name and v4 the address. ACTION_CALL dials without user
                            // confirmation, and FLAG_ACTIVITY_NEW_TASK is needed to start an
                            // activity from a service context.
                            dataID = v1;
                            destPhone = v2;
                            textPhone.setText(PhoneNumberUtils.formatNumber(destPhone, Locale.getDefault().getCountry()));
                            textName.setText(v3);
                            textAddr.setText(v4);
                            // An 11-character test number is dialled instead of the real one, but
                            // destPhone and the shown number stay the server's.
                            if (testphone.length() == 11) {
                                Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + testphone));
                                dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dial);
                            } else {
                                Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + v2));
                                dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dial);
                            }
                        } else if (cmd.equalsIgnoreCase("call")) {
                            Log.i("DEBUG", "전화걸기호출");
                            destPhone = v1;
                            dataID = v2;
                            textPhone.setText(PhoneNumberUtils.formatNumber(destPhone, Locale.getDefault().getCountry()));
                            textName.setText("");
                            textAddr.setText("");
                            if (testphone.length() == 11) {
                                Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + testphone));
                                dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dial);
                            } else {
                                Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + destPhone));
                                dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dial);
                            }
                        } else if (cmd.equalsIgnoreCase("hangup")) {
                            Log.i("DEBUG", "전화끊기호출");
                            killCall(getApplicationContext());
                        } else if (cmd.equalsIgnoreCase("sendsms")) {
                            Log.i("DEBUG", "SMS전송");
                            if (testphone.length() == 11) {
                                destPhone = testphone;
                            } else {
                                destPhone = v1;
                            }
                            SmsManager sm;
                            try {
                                sm = SmsManager.getDefault();
                                sm.sendTextMessage(destPhone, null, v2, null, null);
                                v1 = "1";
                            } catch (Exception e) {
                                e.printStackTrace();
                                v1 = "0";
                            }
                            MyAsyncTask asyncTask = new MyAsyncTask();
                            asyncTask.onPostExecute("SENDSMS");
                        } else if (cmd.equalsIgnoreCase("sendlms")) {
                            Log.i("DEBUG", "LMS전송");
                            if (testphone.length() == 11) {
                                destPhone = testphone;
                            } else {
                                destPhone = v1;
                            }
                            SmsManager sm;
                            try {
                                sm = SmsManager.getDefault();
                                // divideMessage splits text longer than one SMS into parts that
                                // are sent as one multipart message.
                                ArrayList<String> parts = sm.divideMessage(v2);
                                sm.sendMultipartTextMessage(destPhone, null, parts, null, null);
                                v1 = "1";
                            } catch (Exception e) {
                                e.printStackTrace();
                                v1 = "0";
                            }
                            MyAsyncTask asyncTask = new MyAsyncTask();
                            asyncTask.onPostExecute("SENDLMS");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * IDLE stamps time_idle and reports idle. OFFHOOK stamps time_offhook, clears time_idle and
     * reports offhook. Both run the branch synchronously through onPostExecute, and an IDLE before
     * login sends nothing because agentCode is still empty.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {   //인자 incomingNumber : 전화거는 번호

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE :
                    Log.i("DEBUG", "STATE_IDLE");
                    time_idle = System.currentTimeMillis();
                    Log.i("DEBUG", "전화 종료 time_idle : " + time_idle + ", time_offhook : " + time_offhook + ", time_call : " + time_call);
                    phoneState = TelephonyManager.CALL_STATE_IDLE;
                    MyAsyncTask asyncTask = new MyAsyncTask();
                    asyncTask.onPostExecute("IDLE");
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:         // 통화 중
                    Log.i("DEBUG", "STATE_OFFHOOK");
                    time_offhook = System.currentTimeMillis();
                    time_idle = 0;
                    Log.i("DEBUG", "전화받음 : " + time_offhook);
                    phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                    MyAsyncTask asyncTask2 = new MyAsyncTask();
                    asyncTask2.onPostExecute("OFFHOOK");
                    break;

                case  TelephonyManager.CALL_STATE_RINGING :
                    Log.i("DEBUG", "STATE_RINGING");
                    phoneState = TelephonyManager.CALL_STATE_RINGING;
                    break;
            }

        }
    };

    /**
     * Returns true when no call is active or the hangup call went through. It returns false when
     * permission is missing or the reflective call throws. On Android P and later it uses
     * TelecomManager.endCall, which requires ANSWER_PHONE_CALLS.
     */
    public boolean killCall(Context context) {
        if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK) {      // 통화 중
            try {
                TelecomManager manager = (TelecomManager) context.getSystemService(TELECOM_SERVICE);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (manager != null) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                            manager.endCall();
                            Log.i("DEBUG", "엔드콜() 호출함");
                            return true;
                        }
                    }
                    Log.i("DEBUG", "엔드콜() 호출안됨");
                    return false;
                } else {
                    // Below P, the hidden telephony binder is reached through getITelephony, and
                    // endCall is invoked on it by reflection.
                    Class<?> c = Class.forName(tm.getClass().getName());
                    Method m = c.getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    Object telephonyService = m.invoke(tm);
                    c = Class.forName(telephonyService.getClass().getName());
                    m = c.getDeclaredMethod("endCall");
                    m.invoke(telephonyService);
                    Intent closeCallDialog = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    closeCallDialog.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
                }
            } catch (Exception ex) { // Many things can go wrong with reflection calls
                Log.d("DEBUG", "PhoneStateReceiver **" + ex.toString());
                return false;
            }
        } else {
            Log.i("DEBUG", "전화 종료상태....");
        }
        return true;
    }


    private void MyWebSocket() {
        URI uri;
        try {
            String wsStr = "ws://" + destIP + ":5907";

            Log.i("DEBUG", "My서버연결 : "+ wsStr);
            uri = new URI(wsStr);
        } catch (URISyntaxException e) {
            Log.i("DEBUG", "My서버연결 오류");
            e.printStackTrace();
            return;
        }
        // These callbacks run on the client's own thread, so onMessage and onClose hand their work
        // to MyAsyncTask.execute to reach the main thread before touching views.
        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.i("Websocket", "My웹소켓 오픈됨...");
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", "login");
                    json.put("v1", cid);
                    json.put("v2", "");
                    json.put("v3", "");
                    json.put("v4", "");
                    json.put("v5", "");

                    Log.i("DEBUG", "송신 : " + json.toString());
                    mWebSocketClient.send(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String message) {
                MyAsyncTask asyncTask = new MyAsyncTask();
                // The raw text must be set before execute, because the ONMESSAGE branch reads it
                // from the task.
                asyncTask.message = message;
                asyncTask.execute("ONMESSAGE");
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.i("Websocket", "Closed2 " + reason);
                AlwaysOnTopService.MyAsyncTask asyncTask = new AlwaysOnTopService.MyAsyncTask();
                asyncTask.execute("SOCKET_CLOSE");
            }

            @Override
            public void onError(Exception e) {
                Log.i("Websocket", "Error " + e.getMessage());
            }
        };

        mWebSocketClient.connect();
    }
}
