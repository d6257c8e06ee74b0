// Stand-in for the VPN device behind WireGuard's GoBackend (Android's VPN service and the native
// wireguard-go library, which do not load on a JVM): a Robolectric shadow that loads nothing, keeps
// the tunnel's state and reports each change to the Tunnel.
package com.soltatix.stubs;

import android.content.Context;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoBackend.class, isInAndroidSdk = false)
public class ShadowGoBackend {
  private Tunnel.State state = Tunnel.State.DOWN;

  @Implementation
  protected void __constructor__(Context context) {}

  @Implementation
  protected Tunnel.State getState(Tunnel tunnel) {
    return state;
  }

  @Implementation
  protected Tunnel.State setState(Tunnel tunnel, Tunnel.State newState, Config config) {
    if (newState == Tunnel.State.TOGGLE) {
      newState = state == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
    }
    if (newState != state) {
      state = newState;
      tunnel.onStateChange(newState);
    }
    return state;
  }
}
