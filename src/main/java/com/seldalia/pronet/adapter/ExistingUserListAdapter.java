/*
 * Binds an array of AlarmUser rows, each showing zone name and first phone number, with a
 * selection icon and two buttons that are disabled once the user is already in the call list.
 * Pressing either button builds an UpdateCallListUserRequest for that row and hands it to
 * updateCallList. updateCallList checks connectivity, shows the fragment activity's dialog and
 * calls the service asynchronously. On a success status it marks the row in both values and
 * LoginUser's userList at the same position, then rebinds the list. Failures end in a toast chosen
 * from the error body or the error message.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.CallListFragment;
import com.seldalia.pronet.network.model.AlarmUser;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.UpdateCallListUser;
import com.seldalia.pronet.network.request.UpdateCallListUserRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * To bind Call List Users
 * 
 * 
 */
public class ExistingUserListAdapter extends ArrayAdapter<AlarmUser>
{
	private final Context context;
	/**
	 * Same array the base adapter shows; success callbacks change its elements in place, so
	 * rebinding reads the new callListUser value.
	 */
	private AlarmUser[] values;
	/**
	 * Reassigned on every getView call, so it refers to the image view of the row bound most
	 * recently.
	 */
	private ImageView rightIV;
	private String partitionId;
	private long userId;

	private CallListFragment callListFragment;

	/**
	 * The userId argument is sent as the user id string in every update request, and values is the
	 * same array the base ArrayAdapter displays.
	 */
	public ExistingUserListAdapter(Context context, CallListFragment callListFragment, String partitionId, long userId, AlarmUser[] values)
	{
		// The -1 layout id is never inflated by the base class because getView is overridden and
		// inflates row_select itself.
		super(context, -1, values);
		this.context = context;
		this.values = values;
		this.partitionId = partitionId;
		this.userId = userId;
		this.callListFragment = callListFragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is ignored, so each row's
		// listeners capture this call's own position and rowView.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rowView = inflater.inflate(R.layout.row_select, parent, false);
		final AlarmUser user = values[position];
		AutoResizeTextView mainTV = rowView.findViewById(R.id.titleTV);
		// The "" + prefix turns any value into text; a null zone name shows as "null".
		mainTV.setText("" + user.getZoneName());
		AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);
		detailTV.setText("" + user.getTelefon1());

		Button rBtn = rowView.findViewById(R.id.rightBtn);
		Button lBtn = rowView.findViewById(R.id.leftBtn);
		rightIV = rowView.findViewById(R.id.rightIV);

		// A callListUser above zero marks a user already in the call list, such as the 1 written
		// on success. Both buttons are disabled so no second request is sent for that row.
		if (user.getCallListUser() > 0)
		{
			rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_active));
			rBtn.setEnabled(false);
			lBtn.setEnabled(false);
		}
		else
		{
			rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_passive));
			rBtn.setEnabled(true);
			lBtn.setEnabled(true);
		}
		rBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Select
				AlarmUser user = values[position];
				UpdateCallListUserRequest request = new UpdateCallListUserRequest();
				request.setPartitionId(partitionId);
				// The numeric id becomes its decimal string, so 42 is sent as "42".
				request.setUserId(userId + "");
				UpdateCallListUser callInfo = new UpdateCallListUser();
				callInfo.setCallUserID(user.getID());
				callInfo.setOtherUser(false);
				callInfo.setActionType(0);
				request.setCallInfo(callInfo);
				updateCallList(request, position, rowView);

			}
		});
		// The left button builds exactly the same request as the right one, so either button adds
		// the row's user.
		lBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Select
				AlarmUser user = values[position];
				UpdateCallListUserRequest request = new UpdateCallListUserRequest();
				request.setPartitionId(partitionId);
				request.setUserId(userId + "");
				UpdateCallListUser callInfo = new UpdateCallListUser();
				callInfo.setCallUserID(user.getID());
				callInfo.setOtherUser(false);
				callInfo.setActionType(0);
				request.setCallInfo(callInfo);
				updateCallList(request, position, rowView);
			}
		});

		return rowView;

	}

	/**
	 * position is the row's adapter position. On success it indexes both values and
	 * LoginUser.getInstance().userList, so the two arrays must share the same order and length.
	 */
	private void updateCallList(UpdateCallListUserRequest request, final int position, final View rowView)
	{
		// When offline this returns before showDialog, so there is no dialog to dismiss.
		if (!CallServiceMethod.getInstance().isConnected(callListFragment.getfContext()))
		{
			UIInfoViewer.createToast(callListFragment.getfActivity(), "Lütfen internetinizi kontrol ediniz.");
			return;
		}
		// Each callback path dismisses this dialog first, whatever the outcome.
		callListFragment.getfActivity().showDialog();
		AppController.getInstance().service.updateCallList(request, new Callback<BaseResponse>()
		{

			@Override
			public void success(BaseResponse response, Response rawResponse)
			{
				callListFragment.getfActivity().dismissDialog();
				if (response.getStatus() == ServiceResultCode.SUCCESS)
				{
					rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.checked));
					values[position].setCallListUser(1);
					// Indexes the shared LoginUser list with the adapter position, which only
					// stays correct while both arrays share order and length.
					LoginUser.getInstance().userList[position].setCallListUser(1);
					// Rebinding runs getView for the row again with callListUser = 1, which draws
					// select_active and disables both buttons.
					notifyDataSetChanged();
					UIInfoViewer.createToast(callListFragment.getfActivity(), response.getMessage());
				}
				else
					UIInfoViewer.createToast(callListFragment.getfActivity(), response.getMessage());

			}

			@Override
			public void failure(RetrofitError error)
			{
				callListFragment.getfActivity().dismissDialog();
				try
				{
					// getBodyAs can throw when the body cannot be converted; the catch below then
					// handles the error.
					BaseResponse errorResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);

					if (errorResponse != null && errorResponse.getStatus() == 401)
					{
						// For a 401 body the toast text comes from getData(), not getMessage().
						UIInfoViewer.createToast(callListFragment.getfActivity(), errorResponse.getData());
					}
					else
					{
						// A null error message throws here and lands in the catch, which shows the
						// connection hint instead.
						if (error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
						{
							UIInfoViewer.createToast(callListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
						}
						else
						{
							UIInfoViewer.createToast(callListFragment.getfActivity(), error.getMessage());
						}

					}
				}
				catch (Exception e)
				{
					// The null check comes first so toLowerCase is only called on a real message.
					if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception"))
					{
						UIInfoViewer.createToast(callListFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
					}
					else
					{
						UIInfoViewer.createToast(callListFragment.getfActivity(), error.getMessage());
					}
				}
			}
		});
	}

}
