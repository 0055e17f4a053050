package com.elvero.g1net.base.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.Serializable;

/**
 * the interface with the mechanism that must be exists in each kind of content - lesson/lessonGroup/Quiz...
 */
public interface IContent extends Serializable {

    /*
    present the data of the content.
     */
    void initiate(Context context, IContentCallBack callBack);

    /*
    get view that will represent/present the content data
     */
    View getView(Context context);

    /**
     * Lifecycle and permission callbacks are forwarded by the host. Implementations are
     * Serializable, so their fields must be too.
     */
    boolean displayActionbar();

    boolean shouldAllowRotation();

    void onResume();

    void onPause();

    void onGetCamera();

    void onGetLocation();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

    void onStop();

    void onDestroy();

    /*
    when OS back btn was pressed.
     */
    void onOSBackBtnPressed();
}
