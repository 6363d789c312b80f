/*
 * Provides a fragment whose view is the SDK's loading layout, inflated anew on each onCreateView.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that shows the loading layout
 */
public class UILoadingFragment extends Fragment {
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
	  // attachToRoot is false because the fragment manager adds the returned view to the container
	  // itself.
	  return inflater.inflate(R.layout.com_ralnovo_android_ralnovo_sdk_fragment_loading, container, false);
	  
  }
}
