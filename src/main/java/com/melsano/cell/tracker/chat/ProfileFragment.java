/*
 * Shows the stored user's profile screen inside MainActivity: user name, profile picture and a
 * banner ad. The name can be edited in place; a trimmed name of 1 to 20 characters is written to
 * the database under users/<appUID>/un and to local settings. Tapping the camera icon first asks
 * for storage and camera permissions, then opens an image cropper. The cropped bytes are uploaded
 * as a multipart request, and the returned file name becomes a URL that is saved remotely and
 * locally and loaded into the view. hostContext is shared state: it is set in onAttach and cleared
 * in onDetach, and the upload callbacks check it to drop results once the screen is gone.
 */
package com.melsano.cell.tracker.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.canhub.cropper.CropImageView;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.google.android.gms.ads.AdRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melsano.cell.tracker.FamilyLocatorApplication;
import com.melsano.cell.tracker.R;
import com.melsano.cell.tracker.activities.MainActivity;
import com.melsano.cell.tracker.constants.AppConstants;
import com.melsano.cell.tracker.models.ResponseCodeModel;
import com.melsano.cell.tracker.utils.TrackerUtils;

import dbmodel.User;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import java.util.List;

public class ProfileFragment extends Fragment {

    /**
     * The host activity, kept from onAttach until onDetach; the MainActivity casts below depend on
     * it, and the upload callbacks treat null as the screen having gone away.
     */
    private Context hostContext;

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is started; crop results are delivered to onCropResult.
     */
    ActivityResultLauncher<CropImageContractOptions> cropImageLauncher = registerForActivityResult(new CropImageContract(),
            this::onCropResult);

    private TrackerUtils helper;

    /**
     * Used only to open the app's system settings page; the returned result is ignored, so nothing
     * rechecks permissions when the user comes back.
     */
    ActivityResultLauncher<Intent> startActForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
            });
    private ImageView imageViewProfile;
    private ImageView imageViewCamera;

    /**
     * Builds a default ad request, sizes the view to the activity's ad size and loads it. A
     * NullPointerException in any step is printed and the remaining steps are skipped, so the
     * banner stays unloaded instead of crashing the screen.
     */
    private void loadBanner(com.google.android.gms.ads.AdView adView) {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.setAdSize(TrackerUtils.getAdSize(getActivity()));
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here. The back button enabled below is turned off again in onDetach.
        ActionBar actionBar = ((MainActivity) context).getSupportActionBar();

        //show back button in action bar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //to enable option menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //remove options menu
        menu.clear();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        ((MainActivity) requireActivity()).currentFragmentId = 4;
        TrackerUtils.logModule(getString(R.string.profile_fragment));
        // helper supplies the settings store, database reference, network check and snackbars used
        // by every handler below, so it must exist before any listener can fire.
        helper = new TrackerUtils(getActivity());

        imageViewCamera = rootView.findViewById(R.id.imageViewCamera);
        imageViewProfile = rootView.findViewById(R.id.imageViewProfile);
        TextView textViewUserName = rootView.findViewById(R.id.textViewUserName);
        ImageView imageViewEdit = rootView.findViewById(R.id.imageViewEdit);
        EditText editTextName = rootView.findViewById(R.id.editTextName);
        ImageView imageViewApprove = rootView.findViewById(R.id.imageVieApprove);
        RelativeLayout relativeEdit = rootView.findViewById(R.id.relativeEdit);
        RelativeLayout relativeName = rootView.findViewById(R.id.relativeName);


        // The ad and the name-edit listener are set up only when a stored user exists; with none,
        // only the camera listener is wired and the name row keeps its layout visibility.
        User appUser = helper.settings.findUser();
        if (appUser != null) {
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(requireActivity());
            LinearLayout linearLayout = rootView.findViewById(R.id.banner_container);
            adView.setAdUnitId(getString(R.string.small_banner));
            linearLayout.addView(adView);
            loadBanner(adView);

            relativeName.setVisibility(View.VISIBLE);
            imageViewEdit.setOnClickListener(v -> showNameEditor(relativeName, relativeEdit, editTextName, imageViewApprove, appUser, textViewUserName, v));
            textViewUserName.setText(appUser.userName);
            // The signature ties Glide's cache key to userProfileChanged, so after an upload
            // stores a new timestamp the picture is fetched again rather than served from cache,
            // even when the URL string is unchanged.
            Glide.with(requireActivity()).load(appUser.userProfile).apply(
                    com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.user_primary).signature(new com.bumptech.glide.signature.ObjectKey(appUser.userProfileChanged))
            ).into(imageViewProfile);
        }

        // Wired even without a stored user; in that case a successful crop does nothing, because
        // onCropResult finds no user.
        imageViewCamera.setOnClickListener(this::onCameraClick);

        return rootView;
    }

    /**
     * onCropResult may have shown progress for an upload that is still running; dismissing it here
     * keeps the spinner from outliving the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) hostContext).dismissProgress();
    }

    /**
     * Hides relativeName and shows relativeEdit, the row holding the EditText; saveUserName swaps
     * them back only on a successful save.
     */
    private void showNameEditor(RelativeLayout relativeName, RelativeLayout relativeEdit,
                                EditText editText, ImageView approve, User user, TextView textView,
                                View editView) {
        // The editor opens only when online; otherwise a snackbar explains why and both rows are
        // left as they are.
        if (helper.isNetworkAvailable()) {
            User appUser = helper.settings.findUser();
            relativeName.setVisibility(View.GONE);
            relativeEdit.setVisibility(View.VISIBLE);
            // Prefills from the user read now rather than the one captured when the view was
            // built, so a name saved earlier in this view shows up.
            editText.setText(appUser.userName);
            // Each opening replaces any earlier listener on the approve icon, so one tap triggers
            // one save.
            approve.setOnClickListener(v -> {
                saveUserName(editText, user, textView, relativeEdit, relativeName, v);
            });
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Checks connectivity, then that the trimmed name is non-empty, then that it is at most 20
     * characters. For example, "  Ann  " becomes "Ann" (3 characters) and is saved. A 21-character
     * name shows the max-length message with 20 filled in and leaves the editor open.
     */
    private void saveUserName(EditText editText, User user, TextView textView, RelativeLayout relativeEdit, RelativeLayout relativeName, View editView) {
        if (helper.isNetworkAvailable()) {
            String userName = editText.getText().toString().trim();
            if (TrackerUtils.isNotEmpty(userName)) {
                if (userName.length() <= 20) {
                    // Writes the remote copy under users/<appUID>/un, then the local one; no
                    // completion listener is attached, so the rows swap back immediately.
                    helper.database.getReference("users").child(user.appUID).child("un").setValue(userName);
                    helper.settings.updateUserName(userName);
                    textView.setText(userName);
                    relativeEdit.setVisibility(View.GONE);
                    relativeName.setVisibility(View.VISIBLE);
                } else {
                    helper.showSnackbar(getActivity(), getString(R.string.max_length_user_name, 20));
                }
            } else {
                helper.showSnackbar(getActivity(), getString(R.string.add_name_alert));
            }
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }

    }

    private void onCameraClick(View v) {
        // The getContext check keeps pickImage's requireActivity from running on a detached
        // fragment.
        if (helper.isNetworkAvailable() && getContext() != null) {
            pickImage();
        } else {
            helper.showSnackbar(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * On success, reads the cropped content URI fully into bytes and starts the upload with the
     * stored user's appUID. Progress shown here is dismissed by the upload callbacks, or in the
     * catch if opening or reading the stream throws. A failed crop shows its own error message, or
     * a generic one when no error is attached.
     */
    private void onCropResult(CropImageView.CropResult result) {
        if (result.isSuccessful()) {
            User appUser = helper.settings.findUser();
            if (appUser != null) {
                ((MainActivity) hostContext).showProgress();
                try {
                    uploadProfileImage(helper.readStream(requireActivity().getContentResolver().openInputStream(result.getUriContent())), appUser.appUID);
                } catch (Exception e) {
                    ((MainActivity) hostContext).dismissProgress();
                    helper.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                }
            }

        } else {
            if (result.getError() != null) {
                helper.showSnackbar(requireActivity(), result.getError().getMessage());
            } else {
                helper.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
            }

        }
    }

    /**
     * The camera icon is disabled so repeated taps cannot start parallel permission requests. It
     * is enabled again right after the cropper launches, or when a permission dialog closes.
     */
    private void pickImage() {
        imageViewCamera.setEnabled(false);
        Dexter.withContext(requireActivity())
                .withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // open the cropper with a 500 x 500 output size
                            CropImageOptions options = new CropImageOptions();
                            // Asks the cropper for an output of 500 by 500 pixels.
                            options.outputRequestHeight = 500;
                            options.outputRequestWidth = 500;
                            // Only the options are passed; the source URI argument is null.
                            cropImageLauncher.launch(
                                    new CropImageContractOptions(
                                            null,
                                            options
                                    ));
                            imageViewCamera.setEnabled(true);
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            // A permission was refused without being permanently denied, so the
                            // dialog's grant button reruns pickImage. When all permissions are
                            // granted, neither dialog branch runs, because none is permanently
                            // denied.
                            showPermissionDialog(false);
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // The system will no longer prompt for a permanently denied
                            // permission, so the dialog's grant button opens the app settings page
                            // instead.
                            showPermissionDialog(true);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // keep asking for the permissions
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Does nothing once the fragment is detached, because the builder needs the activity. The
     * grant button, the cancel button and any other dismissal all close the dialog, and the
     * dismiss listener re-enables the camera icon each time.
     */
    private void showPermissionDialog(boolean showSettings) {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.need_storage_permission));
            builder.setMessage(getString(R.string.suit_need_storage_permission));

            builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> onPermissionDialogResult(showSettings, dialog, which));
            builder.setOnDismissListener(this::onPermissionDialogDismissed);
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * With showSettings true, opens this package's details page in system settings; otherwise it
     * retries pickImage, which disables the icon again.
     */
    private void onPermissionDialogResult(boolean showSettings, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (showSettings) {
            //open app settings
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
            startActForResult.launch(intent);
            dialog.dismiss();
            return;
        }
        pickImage();
    }

    private void onPermissionDialogDismissed(DialogInterface dialog) {
        imageViewCamera.setEnabled(true);
    }

    /**
     * Sends the bytes as a multipart part named "file", with file name image.jpg and type
     * image/jpeg, plus the user id as a separate body, and passes helper.hashKey along. The call
     * is asynchronous, and results arrive on the callbacks below.
     */
    private void uploadProfileImage(byte[] profileImageBytes, String uuID) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), profileImageBytes);
        RequestBody userIdPart = RequestBody.create(MediaType.parse("multipart/form-data"), uuID);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "image.jpg", requestBody);

        FamilyLocatorApplication.apiService.uploadFile(helper.hashKey, userIdPart, file, new retrofit2.Callback<ResponseCodeModel>() {

            @Override
            public void onResponse(@NonNull  Call<ResponseCodeModel> call, @NonNull  Response<ResponseCodeModel> response) {
                // hostContext is cleared in onDetach: a screen that was left has nothing to show.
                if (hostContext == null) return;
                // An error status comes without a body.
                if (response.body() != null && response.body().getResponseMsg() != null) {
                    // On an OK code the server's message is the stored file name, appended to the
                    // site URL from remote config; a message of a1.jpg gives
                    // <site>/family_locator/apiTest/profileImage/a1.jpg.
                    if (helper.isResponseCodeOk(response.body().getResponseCode())) {
                        // One timestamp is shared by the remote "pc" value, the local settings and
                        // the Glide signature, so all three agree and the new picture bypasses
                        // Glide's cache.
                        long currentTimeMillis = System.currentTimeMillis();
                        helper.database.getReference("users").child(uuID).child("p").setValue(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey) + "/family_locator/apiTest/profileImage/" + response.body().getResponseMsg());
                        helper.database.getReference("users").child(uuID).child("pc").setValue(currentTimeMillis);
                        helper.settings.updateUserProfile(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey) + "/family_locator/apiTest/profileImage/" + response.body().getResponseMsg(), currentTimeMillis);
                        Glide.with(requireActivity()).load(TrackerUtils.getRemoteConfigValue(AppConstants.siteUrlKey) + "/family_locator/apiTest/profileImage/" + response.body().getResponseMsg()).apply(
                                new com.bumptech.glide.request.RequestOptions().fitCenter().signature(new com.bumptech.glide.signature.ObjectKey(currentTimeMillis)).placeholder(R.drawable.user_primary).error(R.drawable.user_primary)
                        ).into(imageViewProfile);

                    }
                    // Shows the success text on an OK code and otherwise the server's own message,
                    // which the check above guarantees is non-null.
                    helper.showSnackbar(requireActivity(), helper.isResponseCodeOk(response.body().getResponseCode())
                            ? getString(R.string.message_profile_uploaded) : response.body().getResponseMsg());
                } else {
                    helper.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
                }
                ((MainActivity) hostContext).dismissProgress();
            }

            // Retrofit calls this for transport errors and for responses it cannot convert, so no
            // body is available here.
            @Override
            public void onFailure(@NonNull  Call<ResponseCodeModel> call, @NonNull  Throwable t) {
                if (hostContext == null) return;
                ((MainActivity) hostContext).dismissProgress();
                helper.showSnackbar(requireActivity(), getString(R.string.something_went_wrong));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared first, so upload callbacks that arrive later return early; the back button shown
        // in onAttach is then hidden only if an activity is still reachable.
        hostContext = null;

        //hide back button
        if (getActivity() == null) return;
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item is the action-bar back arrow enabled in onAttach. It is forwarded to the
        // activity's back handling and reported as consumed, falling back to the default handling
        // when the fragment has no activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                else
                    return super.onOptionsItemSelected(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
