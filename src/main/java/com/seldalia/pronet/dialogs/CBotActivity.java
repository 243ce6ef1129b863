package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Empty activity. onCreate sets no layout, so nothing is shown.
 */
public class CBotActivity extends Activity {

  private Context mContext;
  private CBotActivity mActivity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
