/*
 * Generic supplier returning a value of type T, marked for keeping.
 */
package app.lifecycle.api;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface ValueSupplier<T> {

  @KeepForSdk
  T get();

}
