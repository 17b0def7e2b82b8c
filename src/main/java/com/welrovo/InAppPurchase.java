/*
 * Bridges Unity scripts to in-app billing. Each public request installs a Job on a shared observer
 * and then asks the billing service whether billing is supported. The answer later runs that job
 * on the UI thread, which either reports back or starts the purchase or restore. Results reach a
 * named Unity game object through UnitySendMessage, using the callback name from
 * Consts.functionNames and parameters joined by spaces. The constructor sets up the handler,
 * observer and service; Close unregisters the observer and unbinds.
 */
package com.welrovo;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.welrovo.BillingService.RequestPurchase;
import com.welrovo.BillingService.RestoreTransactions;
import com.welrovo.Consts.CallBack;
import com.welrovo.Consts.PurchaseState;
import com.welrovo.Consts.ResponseCode;
import com.unity3d.player.UnityPlayer;

public class InAppPurchase
{
	private static final String TAG = "InAppPurchase";
	
	/**
	 * These fields are static, so a second instance replaces what the first one set up.
	 */
	private static BillingService mBillingService;
	private static PurchaseObserverDriver mPurchaseObserver;
	private static Handler mHandler;
	private String goName;
	/**
	 * Never assigned in the code shown here, so purchase requests pass null as the payload.
	 */
	private String payload = null;
	
	public InAppPurchase(String gameObjectName)
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		goName = gameObjectName;
		
		mPurchaseObserver = new PurchaseObserverDriver();
		// The Handler is created on the UI thread so it binds to that thread's Looper.
		unityActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mHandler = new Handler();
			}
		});
		
		// wait until the UI thread has created the handler
		while(mHandler == null);
		
		// Needs the handler, so it must come after the wait.
		PurchaseObserver.init(unityActivity, mHandler);
		
		mBillingService = new BillingService();
		mBillingService.setContext(unityActivity);
		
		ResponseHandler.register(mPurchaseObserver);
	}

	public boolean CheckBillingSupported()
	{
		Log.d(TAG, "CheckBillingSupported");
		
		// onBillingSupported runs whichever job is set at that moment; calling another request
		// first replaces this one.
		mPurchaseObserver.SetJob(
				new Job()
				{
					public void Execute(boolean supported)
					{
						if (supported)
							UnityCallBack(CallBack.SUPPORTED, ResponseCode.RESULT_OK);
						else
							UnityCallBack(CallBack.UNSUPPORTED, ResponseCode.RESULT_BILLING_UNAVAILABLE);
					}
				});
		
		// The returned boolean comes from checkBillingSupported, while the supported answer
		// arrives later through the job.
		return mBillingService.checkBillingSupported();
	}
	
	public boolean Purchase(final String item)
	{
		Log.d(TAG, "Purchase " + item);
		
		mPurchaseObserver.SetJob(
				new Job()
				{
					public void Execute(boolean supported)
					{
						if (!supported)
							UnityCallBack(CallBack.FAIL, ResponseCode.RESULT_BILLING_UNAVAILABLE);
						else if (!mBillingService.requestPurchase(item, payload))
							UnityCallBack(CallBack.FAIL, ResponseCode.RESULT_ERROR);
					}
				});
		
		return mBillingService.checkBillingSupported();
	}
	
	public boolean Restore()
	{
		Log.d(TAG, "Restore");
		
		mPurchaseObserver.SetJob(
				new Job()
				{
					public void Execute(boolean supported)
					{
						if (!supported)
							UnityCallBack(CallBack.FAIL, ResponseCode.RESULT_BILLING_UNAVAILABLE);
						else if (!mBillingService.restoreTransactions())
							UnityCallBack(CallBack.FAIL, ResponseCode.RESULT_ERROR);
					}
				});
		
		return mBillingService.checkBillingSupported();
	}
	
	public void SetPublicKey(String key)
	{
		Log.d(TAG, "SetPublicKey");
		
		// Static field, so the key applies to every instance.
		Security.publicKey = key;
	}
	
	public void Close()
	{
		Log.d(TAG, "Close");
		
		ResponseHandler.unregister(mPurchaseObserver);
		mBillingService.unbind();
	}
	
	private void UnityCallBack(CallBack callBack, Object... params)
	{
		StringBuffer resultParams = new StringBuffer();
		for (Object obj: params)
			resultParams.append(obj.toString()).append(' ');
		// Drops the trailing space, so callers must pass at least one value; for example, (FAIL,
		// "gem", code) sends "gem" plus a space plus code.toString().
		resultParams.deleteCharAt(resultParams.length() - 1);
		
		UnityPlayer.UnitySendMessage(goName, Consts.functionNames.get(callBack), resultParams.toString());
	}

	/**
	 * Deferred action that runs once billing support is known.
	 */
	interface Job
	{	
		void Execute(boolean supported);
	}
	
	class PurchaseObserverDriver extends PurchaseObserver
	{
		private static final String TAG = "PurchaseObserverDriver";
		private Job job;
		
		@Override
		public void onBillingSupported(final boolean supported)
		{
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "supported: " + supported);
			}
			
			// Moves the job onto the UI thread and expects SetJob to have been called before the
			// answer arrives.
			UnityPlayer.currentActivity.runOnUiThread(
					new Runnable()
					{	
						public void run()
						{	
							job.Execute(supported);
						}
					});
		}
	
		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload)
		{
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			}
			
			// Any state other than PURCHASED is reported as FAIL with RESULT_ERROR.
			if (purchaseState == PurchaseState.PURCHASED)
				UnityCallBack(CallBack.PURCHASE, itemId);
			else
				UnityCallBack(CallBack.FAIL, itemId, ResponseCode.RESULT_ERROR);
		}
	
		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode)
		{
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "onRequestPurchaseResponse " + request.mProductId + ": " + responseCode);
			}
			
			// RESULT_OK sends nothing here.
			if (responseCode != ResponseCode.RESULT_OK)
				UnityCallBack(CallBack.FAIL, request.mProductId, responseCode);
		}
	
		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode)
		{
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "completed RestoreTransactions request with result " + responseCode.toString());
			}
			
			if (responseCode != ResponseCode.RESULT_OK)
				UnityCallBack(CallBack.FAIL, "", responseCode);
		}
	
		public void SetJob(Job job)
		{
			this.job = job;
		}
	}
}
