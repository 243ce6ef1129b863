/*
 * Lists subscriptions with their full text and number, marking with an active icon those held in
 * AppController's shared favSystems collection. The right button opens CommonActivity on
 * SystemDetailFragment, passing the index of the matching subscription in LoginUser's subscription
 * list. The left button toggles the favorite through selectSubs: a member is removed, and a
 * non-member is added only while fewer than 3 are held. addSub and removeSub check connectivity,
 * show the activity dialog and call the service. On a success status they update favSystems, set
 * needRefresh and rebind; every outcome ends in a toast.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.AddRemoveSubRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * To bind Favori Systems List
 * 
 * 
 */
public class FavoriSystemsListAdapter extends ArrayAdapter<Subscription>
{
	private final Context context;
	/**
	 * The same list handed to the base adapter; rows are read from it by position.
	 */
	private final ArrayList<Subscription> values;
	/**
	 * Reassigned on each getView call, so it holds the icon of the row bound last.
	 */
	private ImageView rightIV;
	/**
	 * Supplies the context check, the dialogs, the toasts and startActivity for the detail screen.
	 */
	private BaseActivity baseActivity;

	public FavoriSystemsListAdapter(BaseActivity activity, Context context, ArrayList<Subscription> values)
	{
		super(context, -1, values);
		this.context = context;
		this.values = values;
		baseActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated every time, so the listeners below capture this row's own
		// subscription.
		View rowView = inflater.inflate(R.layout.row_select_favori_system, parent, false);
		final Subscription subscription = values.get(position);
		AutoResizeTextView mainTV = rowView.findViewById(R.id.titleTV);
		mainTV.setText(subscription.getSubscriptionFullText());
		AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);
		detailTV.setText(subscription.getSubscriptionNo());

		Button rBtn = rowView.findViewById(R.id.rightBtn);
		Button lBtn = rowView.findViewById(R.id.leftBtn);
		rightIV = rowView.findViewById(R.id.rightIV);

		// Membership in favSystems alone decides the icon, so the icon changes only when that
		// shared collection changes and the list is rebound.
		if (AppController.getInstance().favSystems.contains(subscription))
		{
			rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_active));
		}
		else
		{
			rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_passive));
		}
		rBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Stays 0 when no subscription ID matches, so the detail screen then opens at
				// index 0. With IDs [10, 20, 30], tapping the row for 20 sends COUNT 1.
				int subscriptionIndex = 0;
				for (int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++)
				{
					Subscription temp = LoginUser.getInstance().data.getSubscription().get(i);
					if (temp.getSubscriptionID() == subscription.getSubscriptionID())
					{
						subscriptionIndex = i;
						break;
					}
				}

				Intent i = new Intent(context, CommonActivity.class);
				i.putExtra("FRAGMENTNAME", "SystemDetailFragment");
				i.putExtra("COUNT", subscriptionIndex);
				baseActivity.startActivity(i);
			}
		});
		lBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectSubs(subscription);

			}
		});

		return rowView;
	}

	private void selectSubs(final Subscription subscription)
	{
		// Members are removed without any cap check; only adding is limited.
		if (AppController.getInstance().favSystems.contains(subscription))
		{
			AddRemoveSubRequest request = new AddRemoveSubRequest();
			// The customer ID is sent only when data, customer info and a positive ID are all
			// present; otherwise the string "0" is sent.
			if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null
					&& LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0)
			{
				request.setUserId("" + LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
			}
			else
			{
				request.setUserId("0");
			}
			request.setSubscriptionId("" + subscription.getSubscriptionID());

			removeSub(request, subscription);
		}
		else
		{
			// With 3 favorites already held, a fourth tap only shows the limit toast and sends no
			// request.
			if (AppController.getInstance().favSystems.size() >= 3)
			{
				UIInfoViewer.createToast(baseActivity, "En fazla 3 tane sistem seçebilirsiniz");
			}
			else
			{
				AddRemoveSubRequest request = new AddRemoveSubRequest();
				if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null
						&& LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0)
				{
					request.setUserId("" + LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
				}
				else
				{
					request.setUserId("0");
				}
				request.setSubscriptionId("" + subscription.getSubscriptionID());

				addSub(request, subscription);
			}
		}
		// Runs right after the request is sent and before any reply, so the icons still show the
		// old membership until a success callback changes favSystems and rebinds again.
		notifyDataSetChanged();
	}

	private void addSub(AddRemoveSubRequest request, final Subscription subscription)
	{
		if (!CallServiceMethod.getInstance().isConnected(baseActivity.getmContext()))
		{
			UIInfoViewer.createToast(baseActivity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
			return;
		}

		// Both callbacks dismiss this dialog first; the offline path returns before it is shown.
		baseActivity.showDialog();
		AppController.getInstance().service.addFavorite(request, new Callback<BaseResponse>()
		{

			@Override
			public void success(BaseResponse response, Response rawResponse)
			{
				baseActivity.dismissDialog();
				if (response.getStatus() == ServiceResultCode.SUCCESS)
				{
					// favSystems changes only on a success status, and needRefresh is raised for
					// other code that reads the shared controller.
					AppController.getInstance().favSystems.add(subscription);
					AppController.getInstance().needRefresh = true;
					notifyDataSetChanged();
				}
				// Shown for both success and failure statuses, with the server's message as the
				// text.
				UIInfoViewer.createToast(baseActivity, response.getMessage());
			}

			@Override
			public void failure(RetrofitError error)
			{
				baseActivity.dismissDialog();
				try
				{
					// If conversion throws, or getMessage below is null, control moves to the
					// catch block.
					BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

					if (errorResponse != null && errorResponse.getStatus() == 401)
					{

						// For a 401 body the toast uses getMessage(), unlike the call list
						// adapter, which uses getData().
						UIInfoViewer.createToast(baseActivity, errorResponse.getMessage());
						notifyDataSetChanged();
					}
					else
					{
						// A null message throws a NullPointerException here and is handled by the
						// catch.
						if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
						{
							UIInfoViewer.createToast(baseActivity, "İnternet bağlantınızı kontrol ediniz.");
						}
						else
						{
							UIInfoViewer.createToast(baseActivity, error.getMessage());
						}

					}
				}
				catch (Exception e)
				{
					// Reached when the error body fails to parse or the error has no message. It
					// falls back to the connection hint and then the raw error message.
					if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
					{
						UIInfoViewer.createToast(baseActivity, "İnternet bağlantınızı kontrol ediniz.");
					}
					else
					{
						UIInfoViewer.createToast(baseActivity, error.getMessage());
					}
				}
			}
		});
	}

	private void removeSub(AddRemoveSubRequest request, final Subscription subscription)
	{

		if (!CallServiceMethod.getInstance().isConnected(baseActivity.getmContext()))
		{
			UIInfoViewer.createToast(baseActivity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
			return;
		}

		baseActivity.showDialog();
		AppController.getInstance().service.removeFavorite(request, new Callback<BaseResponse>()
		{

			@Override
			public void success(BaseResponse response, Response rawResponse)
			{
				baseActivity.dismissDialog();
				if (response.getStatus() == ServiceResultCode.SUCCESS)
				{
					// The removal succeeded, so the item is dropped from favSystems and
					// needRefresh is set to true.
					AppController.getInstance().favSystems.remove(subscription);
					AppController.getInstance().needRefresh = true;
					notifyDataSetChanged();
				}
				UIInfoViewer.createToast(baseActivity, response.getMessage());
			}

			@Override
			public void failure(RetrofitError error)
			{
				baseActivity.dismissDialog();
				try
				{
					// Error handling matches addSub: a 401 body message first, then the connection
					// hint or the raw error message.
					BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

					if (errorResponse != null && errorResponse.getStatus() == 401)
					{
						UIInfoViewer.createToast(baseActivity, errorResponse.getMessage());
						notifyDataSetChanged();
					}
					else
					{
						if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
						{
							UIInfoViewer.createToast(baseActivity, "İnternet bağlantınızı kontrol ediniz.");
						}
						else
						{
							UIInfoViewer.createToast(baseActivity, error.getMessage());
						}

					}
				}
				catch (Exception e)
				{
					if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
					{
						UIInfoViewer.createToast(baseActivity, "İnternet bağlantınızı kontrol ediniz.");
					}
					else
					{
						UIInfoViewer.createToast(baseActivity, error.getMessage());
					}
				}
			}
		});
	}

}
