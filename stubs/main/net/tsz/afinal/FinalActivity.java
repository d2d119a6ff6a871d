// A small stand-in written for this project for the afinal library's FinalActivity (the library
// is served nowhere); only what the app uses.
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
