/*
 * Starts MainActivity through Robolectric's full create, start and resume path, then prints its
 * title, its main component name and the names of two native modules taken from the host's React
 * context.
 */
package com.soltatix;

import com.facebook.react.bridge.ReactContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does and prints what it shows: `mvn -B test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void launch() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactContext context = ((MainApplication) activity.getApplication()).getReactHost().getCurrentReactContext();
    System.out.println("App: " + activity.getTitle());
    System.out.println("Main component: " + activity.getMainComponentName());
    for (String name : new String[] {"WireGuardVpnModule", "SaungSecureStorage"}) {
      // A module that is not registered gives null, which stops the run with a
      // NullPointerException here.
      System.out.println("Native module: " + context.getNativeModule(name).getName());
    }
  }
}
