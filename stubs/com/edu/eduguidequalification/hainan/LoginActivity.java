/*
 * Stand-in for the sign-in screen, which is not rebuilt here: a plain Activity.
 */
package com.edu.eduguidequalification.hainan;

import android.app.Activity;

public class LoginActivity extends Activity {
}
