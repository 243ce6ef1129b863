/*
 * Renders the detail screen for one subscription, reading everything from the shared LoginUser
 * singleton. Position 0 is the system detail panel, position 1 is a signal header, then there is
 * one row per loaded signal, and plus accounts get a final row that opens an external app.
 * setSubscription stores the chosen subscription and starts two Retrofit calls, one for the signal
 * list and one for partition info. Their callbacks write results into both the current
 * subscription and the matching entry of the user's subscription list, then clear the recycled
 * view pool and call notifyDataSetChanged. getItemCount recomputes pronetPlusRow as the row count
 * on every call, and getItemViewType returns the position, so onCreateViewHolder and
 * onBindViewHolder both branch on position and depend on that count.
 */
package com.seldalia.pronet.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.CommonActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.PartitionInfo;
import com.seldalia.pronet.network.model.Signal;
import com.seldalia.pronet.network.model.Subscription;
import com.seldalia.pronet.network.request.PartitionInfoRequest;
import com.seldalia.pronet.network.request.SignalRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.PartitionInfosResponse;
import com.seldalia.pronet.network.response.SignalResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * No row data is held here; every row reads LoginUser.getInstance().subscription when it is
 * created or bound. Creation and binding dereference it without a null check, so a subscription
 * must be in place before any row is laid out.
 */
public class SubcriptionDetailRcyclerViewAdapter  extends  RecyclerView.Adapter<SubcriptionDetailRcyclerViewAdapter.ViewHolder> {
	private Context fContext;
	/**
	 * Used to start screens, show toasts, read resources and check whether an app is installed.
	 */
	private CommonActivity activity;
	/**
	 * Kept only so the network callbacks can clear its recycled view pool before refreshing.
	 */
	private RecyclerView recyclerView;
	/**
	 * Starts at -1, so pronetPlusRow-1 is -2 and matches no position until getItemCount has run.
	 * After that it holds the current row count.
	 */
	private int pronetPlusRow=-1;
	public SubcriptionDetailRcyclerViewAdapter(Context fContext, CommonActivity activity, RecyclerView recyclerView) {
		this.activity=activity;
		this.fContext=fContext;
		this.recyclerView=recyclerView;
	}
	@Override
	public SubcriptionDetailRcyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if(viewType==0) {
			v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.row_system_detail_inner, parent, false);
			setViewerForUserList(v);
			setViewerForCallList(v);
		    setAccSumm(v);
		    setDetail(v);
			return new ViewHolder(v);
		}
		else if(viewType==1 && !(LoginUser.getInstance().subscription.isPronetPlusAccount() && viewType==(pronetPlusRow-1))) {
			v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.home_system_header, parent, false);
			// MULTIPLY with colorPrimary tints the indeterminate spinner that the header shows
			// while signals load.
			ProgressBar progressBar=v.findViewById(R.id.progressBar);
			progressBar.getIndeterminateDrawable().setColorFilter(
					activity.getResources().getColor(R.color.colorPrimary),
					android.graphics.PorterDuff.Mode.MULTIPLY);
			return new ViewHolder(v);
		}	else {
			// The Pronet Plus row is the last row, at pronetPlusRow - 1. Type 0 is checked first,
			// so this row can take positions from 1 up.
			if(LoginUser.getInstance().subscription.isPronetPlusAccount() && viewType==(pronetPlusRow-1))
			{
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.pronet_plus_row, parent, false);
			// The only control in the plus row; it delegates to openPronetPlus.
			Button openPronetPlusBtn=v.findViewById(R.id.openPronetPlusBtn);
				openPronetPlusBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPronetPlus();
					}
				});
			}
			else {
				// Any remaining position is a signal row, filled later by systemSignals.
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.row_home_system, parent, false);
			}
			return new ViewHolder(v);
		}
	}

	/**
	 * Accounts without plus get the advertisement path, with the plus-video description, URL,
	 * image and code 2. Plus accounts launch the external app by package name when it is
	 * installed. Otherwise they open its store listing through a market: URI, falling back to the
	 * web store page when no activity handles that scheme. The pronetPlusIV handler in systemInfo
	 * repeats this logic, so change both together.
	 */
	private  void  openPronetPlus(){
		if (!LoginUser.getInstance().subscription.isPronetPlusAccount()) {
			String vdesc=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
			String vurl=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
			String vim=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
			activity.showVideoOrTextForAD(2, vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());
		}
		else {
			if(activity.appInstalledOrNot("com.alarm.alarmmobile.android.pronet")){
				Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.alarm.alarmmobile.android.pronet");
				activity.startActivity(launchIntent);
			}
			else{
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alarm.alarmmobile.android.pronet")));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alarm.alarmmobile.android.pronet")));
				}
			}
		}
	}
	/**
	 * Shows the not-available overlay unconditionally; nothing here ever hides it.
	 */
	private  void  setDetail(View  v){
		RelativeLayout detailLayout = v.findViewById(R.id.detailNotAvailableRL);
			detailLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * The click first sets the static MainActivity.openTab to 1 and then runs back navigation, so
	 * the value is already set when the activity goes back.
	 */
	private  void  setAccSumm(View  v){
		Button accSumBtn = v.findViewById(R.id.openAcSumBtn);
		accSumBtn.setEnabled(true);
		accSumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.openTab=1;
				activity.onBackPressed();
			}
		});
	}
	@Override
	public void onBindViewHolder(SubcriptionDetailRcyclerViewAdapter.ViewHolder holder, final int position) {
		if(position==0){
			// Each navigation row opens CommonActivity and names the target screen in the
			// FRAGMENTNAME extra.
			RelativeLayout rumuzLayout =holder.itemView.findViewById(R.id.rumuzUpdateRL);
			rumuzLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("FRAGMENTNAME", "EditNickNameFragment");
					activity.startActivity(intent);
				}
			});
			RelativeLayout openCloseReportLayout =holder.itemView.findViewById(R.id.openCloseReportRL);
			openCloseReportLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("FRAGMENTNAME", "OpenCloseReportFragment");
					activity.startActivity(intent);
				}
			});
			RelativeLayout techServiceLayout =holder.itemView.findViewById(R.id.techServiceRL);
			techServiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("FRAGMENTNAME", "TechnicalServiceFragment");
					activity.startActivity(intent);
				}
			});

			RelativeLayout religionLayout =holder.itemView.findViewById(R.id.religionRL);
			RelativeLayout religionNotAvailableLayout =holder.itemView.findViewById(R.id.religionNotAvailableRL);
			// The null check comes first because the Long partition ID is unboxed for the > 0
			// comparison. Only a positive ID enables the zone list row and hides its overlay.
			if(LoginUser.getInstance().subscription.getPartitionID()!=null && LoginUser.getInstance().subscription.getPartitionID()> 0){

				religionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, CommonActivity.class);
						intent.putExtra("FRAGMENTNAME", "ZoneListFragment");
						// IDs go into the intent as strings, built by concatenating with "".
						intent.putExtra("PARTITIONID", ""+LoginUser.getInstance().subscription.getPartitionID());
						intent.putExtra("SUBID", ""+ LoginUser.getInstance().subscription.getSubscriptionID());
						activity.startActivity(intent);
					}
				});
				religionLayout.setEnabled(true);
				religionNotAvailableLayout.setVisibility(View.GONE);
			}
			else{
				religionLayout.setEnabled(false);
				religionNotAvailableLayout.setVisibility(View.VISIBLE);
			}

		    RelativeLayout customerServicesLayout =holder.itemView.findViewById(R.id.customerCasesRL);
			customerServicesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("FRAGMENTNAME", "CustomerServicesFragment");
					activity.startActivity(intent);
				}
			});
			RelativeLayout signalStateLayout =holder.itemView.findViewById(R.id.signalStateRL);
			signalStateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("FRAGMENTNAME", "SignalStateFragment");
					activity.startActivity(intent);
				}
			});
			// Fills the header panel of the detail row with name, status and product icons.
			systemInfo(holder.itemView);
			// userBlackRL is the field captured by setViewerForUserList when the type 0 holder was
			// created. Setting it again here makes the overlay follow the partition state at bind
			// time.
			if(LoginUser.getInstance().subscription.getPartitionID()==null)
					userBlackRL.setVisibility(View.VISIBLE);
			else
					userBlackRL.setVisibility(View.GONE);
		}
		else if(position==1 && !(LoginUser.getInstance().subscription.isPronetPlusAccount() && position==(pronetPlusRow-1))){
			RelativeLayout dataRL=holder.itemView.findViewById(R.id.dataRL);
			RelativeLayout progressBarRL=holder.itemView.findViewById(R.id.progressBarRL);
			// A loaded list, even an empty one, hides the spinner. A null list with a partition
			// shows the spinner while callSystemDetails fetches. A null list without a partition
			// leaves the layout as inflated.
			if(LoginUser.getInstance().subscription.getSignalList()!=null)
			{
				progressBarRL.setVisibility(View.GONE);
				dataRL.setVisibility(View.VISIBLE);
			}
			else if(LoginUser.getInstance().subscription.getPartitionID()!=null) {
				progressBarRL.setVisibility(View.VISIBLE);
				dataRL.setVisibility(View.GONE);
			}
			AutoResizeTextView openSignalTransactionTV=holder.itemView.findViewById(R.id.openSignalTV);
			openSignalTransactionTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity,CommonActivity.class);
					intent.putExtra("FRAGMENTNAME","SignalReportFragment");
					activity.startActivity(intent);
				}
			});
		}
		else if(!(LoginUser.getInstance().subscription.isPronetPlusAccount() && position==(pronetPlusRow-1)) &&
				position>1 )
		{
			// Signal rows start after the detail and header rows, so position 4 shows the signal
			// at index 2. The condition above keeps the plus row out of this branch.
			systemSignals(holder.itemView,position-2);
		}
	}

	@Override
	public int getItemCount() {
		// pronetPlusRow ends up as the row count; the Pronet Plus row, if any, is the last one
		pronetPlusRow=0;
		if(LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.isPronetPlusAccount()){
			pronetPlusRow=1;
		}
		if(LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getSignalList()!=null) {
			// A loaded signal list adds 1, and also size + 1 when the list is not empty. Example:
			// a plus account with 3 signals gives 1 + 1 + (3 + 1) = 6 rows, with the Pronet Plus
			// row at position 5. An empty list adds only 1.
			pronetPlusRow=pronetPlusRow+1+(LoginUser.getInstance().subscription.getSignalList().size()>0?(LoginUser.getInstance().subscription.getSignalList().size() + 1):0);
		}
		else if (LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getPartitionID()!=null &&  LoginUser.getInstance().subscription.getSignalList()==null)
		{
			// Detail row plus a header whose spinner shows until the signal list arrives.
			pronetPlusRow=pronetPlusRow+2;
		}
		else if(LoginUser.getInstance().subscription != null)
		{
			// No partition and no list means only the detail row, plus the plus row if the account
			// has one.
			pronetPlusRow=pronetPlusRow+1;
		}
		else if(LoginUser.getInstance().subscription == null)
		{
			pronetPlusRow=pronetPlusRow+0;
		}
			return pronetPlusRow;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}
	/**
	 * position is already an index into the signal list. For 3 signals, a non-plus account has
	 * rows 0 to 4, so indices 0 to 2 stay in range; the +1 in getItemCount is the header row.
	 */
	private void systemSignals(View   v,int  position){
		// Kept final so the click listener can capture it; the popup shows this signal's date,
		// zone, description and report.
		final  Signal signalModel = LoginUser.getInstance().subscription.getSignalList().get(position);
		AutoResizeTextView detailTV=v.findViewById(R.id.detailTV);
		detailTV.setText(signalModel.getZone());
		AutoResizeTextView titleTV=v.findViewById(R.id.titleTV);
		titleTV.setText(signalModel.getDescription());
		AutoResizeTextView dateTV=v.findViewById(R.id.dateTV);
		dateTV.setText(signalModel.getSignalDate());
		Button showSignalBtn=v.findViewById(R.id.showSignalBtn);
		showSignalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.getInstance().showPopupSignalDetail("Sinyal Detayı",signalModel.getSignalDate(),signalModel.getZone(),signalModel.getDescription(),signalModel.getReport(),3);

			}
		});
	}
	/**
	 * Loads the signal list for the current partition. Whatever the outcome, most paths end by
	 * clearing the pool and refreshing, so the header switches between spinner and data.
	 */
	private void callSystemDetails() {
		if(!CallServiceMethod.getInstance().isConnected(activity.getmContext()))
			UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
		else
		{
			// Without a partition there is nothing to fetch, so it only refreshes and returns.
			if(LoginUser.getInstance().subscription.getPartitionID()==null){
				try {
					// A failure while clearing the pool is logged to Crashlytics and does not stop
					// the refresh that follows.
					recyclerView.getRecycledViewPool().clear();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
				}
				notifyDataSetChanged();

				return;
			}
			// The request is sent only when customer info exists with a positive ID. Otherwise
			// nothing happens, and the list stays null.
			if(LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo()!=null && LoginUser.getInstance().data.getCustomerInfo().getCustomerID() > 0){

				SignalRequest request=new SignalRequest();
				request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
				request.setPartitionId(LoginUser.getInstance().subscription.getPartitionID()+"");
				AppController.getInstance().service.getCustomerSignal(request, new Callback<SignalResponse>() {
					@Override
					public void success(SignalResponse signalResponse, Response response) {
						if(signalResponse != null && signalResponse.getStatus() == ServiceResultCode.SUCCESS) {
							// Null data is stored as an empty list. getItemCount then adds only 1
							// row, so the header stays but its spinner hides.
							if(signalResponse.getData() != null)
								LoginUser.getInstance().subscription.setSignalList(signalResponse.getData());
							else
								LoginUser.getInstance().subscription.setSignalList(new ArrayList<Signal>());
							try {
								recyclerView.getRecycledViewPool().clear();
							} catch (Exception e) {
								FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
							}
							notifyDataSetChanged();
							// Copies the list to the first entry of the user's subscription list
							// with the same partition ID. Objects.equals compares the boxed IDs by
							// value and also accepts nulls.
							for(int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++){
								if(Objects.equals(LoginUser.getInstance().data.getSubscription().get(i).getPartitionID(), LoginUser.getInstance().subscription.getPartitionID())){
									LoginUser.getInstance().data.getSubscription().get(i).setSignalList(LoginUser.getInstance().subscription.getSignalList());
									try {
										recyclerView.getRecycledViewPool().clear();
									} catch (Exception e) {
										FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
									}
									notifyDataSetChanged();
									break;
								}
							}
						}
						else
						{
							// On a non-success status the list is left as it was. The refresh only
							// redraws, so a header that was waiting keeps its spinner.
							try {
								recyclerView.getRecycledViewPool().clear();
							} catch (Exception e) {
								FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
							}
							notifyDataSetChanged();
						}
					}
					@Override
					public void failure(RetrofitError retrofitError) {
						try {
							// getBodyAs can throw when the body cannot be converted; the catch
							// below then falls back to the error message.
							BaseResponse errorResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
							// For a 401 the server's data text is shown as the toast.
							if(errorResponse != null && errorResponse.getStatus()==401) {
								UIInfoViewer.createToast(activity, errorResponse.getData());

								try {
									recyclerView.getRecycledViewPool().clear();
								} catch (Exception e) {
									FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
								}
								notifyDataSetChanged();
							}
							else{
								// A null message throws here and lands in the catch below, which
								// shows the connection message for null.
								if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")){
									UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
								}
								else {

									UIInfoViewer.createToast(activity, retrofitError.getMessage());
								}
							}
						}
						catch(Exception ex){
							// Certificate path validation failures and missing messages both show
							// the generic connection message; anything else shows the raw message.
							if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")){
								UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
							}
							else {

								UIInfoViewer.createToast(activity, retrofitError.getMessage());
							}
						}
					}
				});
			}
		}
	}
	/**
	 * Fills the detail panel and wires the product icons. Every value comes from the current
	 * subscription, and every icon click reads descriptions from LoginUser data.
	 */
	private void systemInfo(View v) {
		LinearLayout rightLayout = v.findViewById(R.id.rightLL);
		LinearLayout detailOfSystemLayout = v.findViewById(R.id.detailOfSystemLL);
		ImageView upImageView = v.findViewById(R.id.upIV);
		ImageView downImageView = v.findViewById(R.id.downIV);
				upImageView.setVisibility(View.INVISIBLE);
				downImageView.setVisibility(View.INVISIBLE);
				detailOfSystemLayout.setVisibility(View.VISIBLE);
		AutoResizeTextView systemNameTV = v.findViewById(R.id.systemNameTV);
		systemNameTV.setText(LoginUser.getInstance().subscription.getSubscriptionFull());
		AutoResizeTextView systemCategoryTV = v.findViewById(R.id.systemCategoryTV);
		systemCategoryTV.setText(LoginUser.getInstance().subscription.getCategory());
		AutoResizeTextView stageTV = v.findViewById(R.id.stageTV);
		stageTV.setText(LoginUser.getInstance().subscription.getStage());
		AutoResizeTextView nicknameTV = v.findViewById(R.id.nicknameTV);
		// Spaces are stripped only to test for emptiness, and the original text is displayed.
		// Example: a definition of "  " becomes "" and the nickname is hidden.
		String definitionWithoutSpaces=LoginUser.getInstance().subscription.getSubscriptionDefinition().replace(" ","");
		if(definitionWithoutSpaces.length()>0)
		{
			nicknameTV.setText("Rumuz : "+LoginUser.getInstance().subscription.getSubscriptionDefinition());
			nicknameTV.setVisibility(View.VISIBLE);
		}
		else
		{
			nicknameTV.setVisibility(View.GONE);
		}
		AutoResizeTextView partitionTV = v.findViewById(R.id.partitionTV);
		partitionTV.setText(LoginUser.getInstance().subscription.getSubscriptionNo());
		ImageView systemStatusIV = v.findViewById(R.id.systemStatusIV);
		// A system marked active locally shows the unlocked padlock; otherwise it shows the locked
		// one.
		if(LoginUser.getInstance().subscription.isSystemActiveLocal())
			systemStatusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.ic_unlocked_padlock));
		else
			systemStatusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.ic_locked_padlock));

		if(LoginUser.getInstance().subscription == null && LoginUser.getInstance().subscription.getPartitionID()==null)
			systemStatusIV.setVisibility(View.GONE);



		ImageView rumuzIV = v.findViewById(R.id.rumuzIV);
		// The icon ID is used directly as an index into SCSystemUtilities.iconBlue, so it must lie
		// within that array.
		rumuzIV.setImageDrawable(v.getResources().getDrawable(SCSystemUtilities.iconBlue[LoginUser.getInstance().subscription.getIconId()]));
		ImageView panikIV = v.findViewById(R.id.panikIV);
		ImageView thermoIV = v.findViewById(R.id.thermoIV);
		ImageView kameramIV = v.findViewById(R.id.kameramIV);
		ImageView plusIV = v.findViewById(R.id.plusIV);
		ImageView akilliKilitIV = v.findViewById(R.id.akilliKilitIV);
		ImageView pronetPlusIV = v.findViewById(R.id.pronetPlusIV);
		// Each product flag chooses between the passive and active drawable for its icon.
		if (LoginUser.getInstance().subscription.getProducts().isKameram() == false)
			kameramIV.setImageDrawable(v.getResources().getDrawable(R.drawable.cctv_passive));
		else
			kameramIV.setImageDrawable(v.getResources().getDrawable(R.drawable.cctv_active));
		if (LoginUser.getInstance().subscription.getProducts().isSmartThermo() == false)
			thermoIV.setImageDrawable(v.getResources().getDrawable(R.drawable.thermo_passive));
		else
			thermoIV.setImageDrawable(v.getResources().getDrawable(R.drawable.thermo_active));
		if (LoginUser.getInstance().subscription.getProducts().isMobilePanic() == false)
			panikIV.setImageDrawable(v.getResources().getDrawable(R.drawable.siren_passive));
		else
			panikIV.setImageDrawable(v.getResources().getDrawable(R.drawable.siren_active));
		if (LoginUser.getInstance().subscription.getProducts().isPlusVideo() == false)
			plusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.pluscamera_passive));
		else
			plusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.pluscamera_active));
		if (LoginUser.getInstance().subscription.getProducts().isSmartLock() == false)
			akilliKilitIV.setImageDrawable(v.getResources().getDrawable(R.drawable.key_passive));
		else
			akilliKilitIV.setImageDrawable(v.getResources().getDrawable(R.drawable.key_active));
		if (LoginUser.getInstance().subscription.isPronetPlusAccount() == true)
			pronetPlusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.plus_active));
		else
			pronetPlusIV.setImageDrawable(v.getResources().getDrawable(R.drawable.plus_passive));
		// Same behaviour as openPronetPlus, repeated inline for the header icon.
		pronetPlusIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!LoginUser.getInstance().subscription.isPronetPlusAccount()) {
					String vdesc=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
					String vurl=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
					String vim=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
					activity.showVideoOrTextForAD(2,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());
				}
				else {
					if(activity.appInstalledOrNot("com.alarm.alarmmobile.android.pronet")){
						Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.alarm.alarmmobile.android.pronet");
						activity.startActivity(launchIntent);
					}
					else{
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alarm.alarmmobile.android.pronet")));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alarm.alarmmobile.android.pronet")));
						}
					}
				}
			}
		});
		// Each product icon opens the advertisement with that product's texts and its own code (0,
		// 4, 1, 5, 3), which are passed through unchanged.
		kameramIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vdesc=LoginUser.getInstance().data.getProductDescription().getKameram().getDesc();
				String vurl=LoginUser.getInstance().data.getProductDescription().getKameram().getUrl();
				String vim=LoginUser.getInstance().data.getProductDescription().getKameram().getImageUrl();
				activity.showVideoOrTextForAD(0,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());

			}
		});
		thermoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vdesc=LoginUser.getInstance().data.getProductDescription().getSmartThermo().getDesc();
				String vurl=LoginUser.getInstance().data.getProductDescription().getSmartThermo().getUrl();
				String vim=LoginUser.getInstance().data.getProductDescription().getSmartThermo().getImageUrl();
				activity.showVideoOrTextForAD(4,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());
			}
		});
		panikIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vdesc=LoginUser.getInstance().data.getProductDescription().getMobilePanic().getDesc();
				String vurl=LoginUser.getInstance().data.getProductDescription().getMobilePanic().getUrl();
				String vim=LoginUser.getInstance().data.getProductDescription().getMobilePanic().getImageUrl();
				activity.showVideoOrTextForAD(1,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());
			}
		});
		// Uses the same plus-video texts as pronetPlusIV, but passes code 5 instead of 2.
		plusIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vdesc=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getDesc();
				String vurl=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getUrl();
				String vim=LoginUser.getInstance().data.getProductDescription().getPlusVideo().getImageUrl();
				activity.showVideoOrTextForAD(5,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());
			}
		});
		akilliKilitIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String vdesc=LoginUser.getInstance().data.getProductDescription().getSmartLock().getDesc();
				String vurl=LoginUser.getInstance().data.getProductDescription().getSmartLock().getUrl();
				String vim=LoginUser.getInstance().data.getProductDescription().getSmartLock().getImageUrl();
				activity.showVideoOrTextForAD(3,vdesc,  vurl, vim,LoginUser.getInstance().subscription.getSubscriptionID());

			}
		});
	}
	/**
	 * A bare holder that keeps only the item view; toString returns an empty string.
	 */
	public static class ViewHolder2 extends RecyclerView.ViewHolder {
		public String mBoundString;
		public ViewHolder2(View v) {
			super(v);
		}
		@Override
		public String toString() {
			return "";
		}
	}
	/**
	 * Stores the subscription in the singleton first, so getItemCount and the fetches below read
	 * it.
	 */
	public void setSubscription(Subscription subscription) {
		LoginUser.getInstance().subscription = subscription;

		// The signal fetch runs only when there is a partition to query.
		if(subscription != null && subscription.getPartitionID()!=null){
			if(!CallServiceMethod.getInstance().isConnected(activity))
				UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
			else
				callSystemDetails();
		}
		// The partition info call runs whether or not there is a partition; callSubsSystem itself
		// falls back to a plain refresh when the partition is missing.
		if(!CallServiceMethod.getInstance().isConnected(activity))
			UIInfoViewer.createToast(activity, "Lütfen internetinizi kontrol ediniz.");
		else
			callSubsSystem();
	}
	/**
	 * These are set in setViewerForUserList during creation of the type 0 holder, and
	 * onBindViewHolder reuses userBlackRL.
	 */
	private RelativeLayout userListRL;
	private Button userBtn;
	private RelativeLayout userBlackRL;
	/**
	 * Enables the user list button and hides its overlay only when a partition exists. The click
	 * passes the partition and subscription IDs as string extras.
	 */
	private void setViewerForUserList(View v) {
		userListRL =v.findViewById(R.id.userListRL);
		userBlackRL =v.findViewById(R.id.usersNotAvailableRL);
		userBtn = v.findViewById(R.id.userBtn);
		if(LoginUser.getInstance().subscription.getPartitionID()==null) {
			userBtn.setEnabled(false);
			userBlackRL.setVisibility(View.VISIBLE);
		}
		else {
			userBtn.setEnabled(true);
			userBlackRL.setVisibility(View.GONE);
		}

		// The listener is attached even when the button is disabled; the enabled flag decides
		// whether clicks arrive.
		userBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("FRAGMENTNAME", "UserListFragment");
				intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
				intent.putExtra("SUBID", ""+ LoginUser.getInstance().subscription.getSubscriptionID());

				activity.startActivity(intent);
			}
		});
	}
	/**
	 * Wires the call list and report entries of the detail row at creation time. Each is gated on
	 * the partition ID the same way as the user list.
	 */
	private void setViewerForCallList(View v) {
		Button listBtn = v.findViewById(R.id.callListBtn);
		RelativeLayout notAvailableRL = v.findViewById(R.id.callListNotAvailableRL);
		if(LoginUser.getInstance().subscription.getPartitionID()==null) {
			listBtn.setEnabled(false);
			notAvailableRL.setVisibility(View.VISIBLE);
		}
		else {
			listBtn.setEnabled(true);
			notAvailableRL.setVisibility(View.GONE);
		}
		listBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("FRAGMENTNAME", "CallListFragment");
				intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
				intent.putExtra("SUBID", ""+ LoginUser.getInstance().subscription.getSubscriptionID());

				activity.startActivity(intent);
			}
		});
		LinearLayout openCloseHourReportRLDiv = v.findViewById(R.id.openCloseHourReportRLDiv);
		RelativeLayout openCloseHourReportRL=v.findViewById(R.id.openCloseHourReportRL);
		// The open/close hour report entry and its divider appear only for subscriptions that are
		// not individual.
		if(!LoginUser.getInstance().subscription.isIndividual())
		{
			openCloseHourReportRLDiv.setVisibility(View.VISIBLE);
			openCloseHourReportRL.setVisibility(View.VISIBLE);
		}
		else
		{
			openCloseHourReportRLDiv.setVisibility(View.GONE);
			openCloseHourReportRL.setVisibility(View.GONE);
		}
		Button reportHourListBtn = v.findViewById(R.id.openCloseHourReportBtn);
		RelativeLayout reportHourNotAvailableRL = v.findViewById(R.id.openCloseHourReportNotAvailableRL);
		if(LoginUser.getInstance().subscription.getPartitionID()==null) {
			reportHourListBtn.setEnabled(false);
			reportHourNotAvailableRL.setVisibility(View.VISIBLE);
		}
		else {
			reportHourListBtn.setEnabled(true);
			// INVISIBLE hides the overlay but keeps its space, unlike the GONE used elsewhere.
			reportHourNotAvailableRL.setVisibility(View.INVISIBLE);
		}
		reportHourListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("FRAGMENTNAME", "OpenCloseHoursReportFragment");
				intent.putExtra("PARTITIONID", "" + LoginUser.getInstance().subscription.getPartitionID());
				intent.putExtra("SUBID", ""+ LoginUser.getInstance().subscription.getSubscriptionID());
				activity.startActivity(intent);
			}
		});
		// onBindViewHolder sets a listener with the same target on this same view again, replacing
		// this one.
		RelativeLayout reportBtn = v.findViewById(R.id.openCloseReportRL);
		reportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("FRAGMENTNAME", "OpenCloseReportFragment");
				activity.startActivity(intent);
			}
		});
	}
	/**
	 * Fetches whether the current partition's system is active. The flag drives the padlock icon
	 * in systemInfo once the list refreshes.
	 */
	public void callSubsSystem(){
		if(!CallServiceMethod.getInstance().isConnected(activity.getmContext()))
			UIInfoViewer.createToast(activity.getmActivity(), "Lütfen internetinizi kontrol ediniz.");
		else
		{
			if(LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getPartitionID()!=null){
				PartitionInfoRequest request=new PartitionInfoRequest();
				ArrayList<Long> partitionIDs=new ArrayList<>();
				// The request carries a one-element partition list, which is why the reply is read
				// at index 0.
				partitionIDs.add(LoginUser.getInstance().subscription.getPartitionID());
				request.setPartitionIds(partitionIDs);
				request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());
				AppController.getInstance().service.getPartitionInfo(request, new Callback<PartitionInfosResponse>() {
					@Override
					public void success(PartitionInfosResponse partitionInfosResponse, Response response) {
						if(partitionInfosResponse != null && partitionInfosResponse.getStatus() == ServiceResultCode.SUCCESS) {
							// Null data stores the system as inactive.
							if(partitionInfosResponse.getData() != null)
								LoginUser.getInstance().subscription.setSystemActiveLocal(partitionInfosResponse.getData().get(0).getActive());
							else
								LoginUser.getInstance().subscription.setSystemActiveLocal(false);
							try {
								recyclerView.getRecycledViewPool().clear();
							} catch (Exception e) {
								FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
							}
							notifyDataSetChanged();
							for(int i = 0; i < LoginUser.getInstance().data.getSubscription().size(); i++){
								if(Objects.equals(LoginUser.getInstance().data.getSubscription().get(i).getPartitionID(), LoginUser.getInstance().subscription.getPartitionID())){
									// The signal list is copied along with the active flag, so the
									// stored entry matches the current subscription.
									LoginUser.getInstance().data.getSubscription().get(i).setSystemActiveLocal(LoginUser.getInstance().subscription.isSystemActiveLocal());
									LoginUser.getInstance().data.getSubscription().get(i).setSignalList(LoginUser.getInstance().subscription.getSignalList());
									try {
										recyclerView.getRecycledViewPool().clear();
									} catch (Exception e) {
										// If logging the pool failure throws as well, the callback
										// returns without refreshing.
										try {
											FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
										} catch (Exception logError) {
											return;
										}
									}
									// Exceptions from the refresh are swallowed, so the loop still
									// reaches break.
									try {
										notifyDataSetChanged();
									}catch (Exception ignored){
									}
									break;
								}
							}
						}
						else
						{
							try {
								recyclerView.getRecycledViewPool().clear();
							} catch (Exception e) {
								FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
							}
							notifyDataSetChanged();
						}
					}
					@Override
					public void failure(RetrofitError retrofitError) {
						try {
							BaseResponse errorResponse = (BaseResponse) retrofitError.getBodyAs(BaseResponse.class);
							// A 401 shows the server text and refreshes; other errors only show a
							// toast, as in callSystemDetails.
							if(errorResponse != null && errorResponse.getStatus()==401) {
								UIInfoViewer.createToast(activity, errorResponse.getData());

								try {
									recyclerView.getRecycledViewPool().clear();
								} catch (Exception e) {
									FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
								}
								notifyDataSetChanged();
							}
							else{
								if(retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")){
									UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
								}
								else {

									UIInfoViewer.createToast(activity, retrofitError.getMessage());
								}
							}
						}
						catch(Exception ex){
							if(retrofitError.getMessage() == null || retrofitError.getMessage().toLowerCase().contains("certpathvalidatorexception")){
								UIInfoViewer.createToast(activity,"İnternet bağlantınızı kontrol ediniz.");
							}
							else {

								UIInfoViewer.createToast(activity, retrofitError.getMessage());
							}
						}
					}
				});
			}
			else
			{
				// With no subscription or no partition there is nothing to request, so only the
				// list is refreshed.
				try {
					recyclerView.getRecycledViewPool().clear();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
				}
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * Keeps only the item view; every bind looks its child views up again with findViewById, and
	 * toString returns an empty string.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public String mBoundString;

		public ViewHolder(View v) {
			super(v);
		}
		@Override
		public String toString() {
			return "";
		}
	}
}
