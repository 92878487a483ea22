/*
 * Gives list screens a handle to the running RelaxAndSleepService: bindService binds through the
 * application context, and the shared connection stores the service once the binder arrives.
 * Binding is asynchronous, so subclasses must expect relaxAndSleepService to be null right after
 * bindService, until onServiceConnected runs. unbindService releases the binding only when
 * bindService reported success.
 */
package com.zalnevex.relaxandsleep;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalnevex.relaxandsleep.service.RelaxAndSleepService;

public abstract class ServiceActivity extends ListActivity {

  /**
   * Null before the first connection and after a lost connection, so check it before each use.
   */
  protected RelaxAndSleepService relaxAndSleepService    = null;
  /**
   * Holds what bindService returned, not whether the service is connected yet.
   */
  protected boolean              relaxAndSleepServiceIsBound = false;
  protected ServiceConnection    serviceConnection       = new ServiceConnection() {
                                                           public void onServiceConnected(ComponentName className, IBinder service) {
                                                    
                                                             // this gets called when the service gets bound to hold
                                                             // instance of it
                                                             relaxAndSleepService = ((RelaxAndSleepService.RelaxAndSleepServiceBinder) service).getService();
                                                             Log.i(ServiceConnection.class.getName(), "service connection OK");
                                                           }
                                                    
                                                           // Android calls this when the connection is lost,
                                                           // not on unbindService; the bound flag stays set, so
                                                           // a later unbindService still releases the binding.
                                                           public void onServiceDisconnected(ComponentName className) {
                                                    
                                                             // this gets called when the service gets unbound. lets
                                                             // get rid of the instance
                                                             relaxAndSleepService = null;
                                                             Log.i(ServiceConnection.class.getName(), "service connection FAILED");
                                                           }
                                                         };

  protected boolean bindService() {
    // Both bind and unbind go through the application context, because unbinding must use the same
    // context that bound.
    relaxAndSleepServiceIsBound = this.getApplicationContext().bindService(new Intent(ServiceActivity.this, RelaxAndSleepService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    return relaxAndSleepServiceIsBound;
  }

  protected void unbindService() {
    if (relaxAndSleepServiceIsBound) {
      // Cleared before unbinding, so repeated calls unbind at most once.
      relaxAndSleepServiceIsBound = false;
      this.getApplicationContext().unbindService(serviceConnection);
    }
  }

}
