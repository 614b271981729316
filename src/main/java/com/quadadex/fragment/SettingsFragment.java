/*
 * Settings screen with two switches bound to PreferencesManager, one for contact syncing and one
 * for sorting athletes by subscriptions, plus buttons to export or import a database backup and to
 * open the what's-new screen. Contact syncing and both backup actions depend on runtime
 * permissions. The contact permission result comes back in onRequestPermissionsResult under
 * request code 1. Import goes through a confirmation dialog and a system file picker; the picker's
 * result arrives in onActivityResult under FILE_SELECT_CODE, and loadBackUp passes the Uri to the
 * repository. Storage requests use PERMISSIONS_REQUEST_READ_WRITE_STORAGE and go straight to the
 * superclass, so the user presses the button again after granting.
 */
package com.quadadex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadadex.coachjournal.R;
import com.quadadex.contacts.ContactOperation;
import com.quadadex.preferences.PreferencesManager;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseFragment;
import ua.in.iua.coachjournal.mvp.BaseView;
import ua.in.iua.coachjournal.screen.main.MainView;
import ua.in.iua.coachjournal.screen.whats_new.WhatIsNewActivity;

public class SettingsFragment extends BaseFragment {
	private MainView mMainView;
	private SwitchCompat checkBoxContactSync;
	private SwitchCompat checkBoxSortBySubscriptions;
	private PreferencesManager manager;
	/**
	 * Request code for the file picker started in backupImport and matched in onActivityResult.
	 */
	public static final int FILE_SELECT_CODE = 2001;
	/**
	 * Request code for storage permissions; onRequestPermissionsResult does not handle it itself.
	 */
	public static final int PERMISSIONS_REQUEST_READ_WRITE_STORAGE = 2;


	public SettingsFragment() {
		// Required empty public constructor
	}

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Turns every cursor row into a JSON object that maps each column name to its value read as a
	 * string. An empty cursor gives an empty array, and the cursor is left past its last row.
	 */
	private static JsonArray cursor2json(Cursor cursor) {
		assert (cursor != null);

		JsonArray jsonArray = new JsonArray();
		if (cursor.moveToFirst()) {
			final int cols = cursor.getColumnCount();
			do {
				JsonObject jsonObject = new JsonObject();
				for (int i = 0; i < cols; i++) {
					String columnName = cursor.getColumnName(i);
					String value = cursor.getString(i);
					jsonObject.addProperty(columnName, value);
				}
				jsonArray.add(jsonObject);
			} while (cursor.moveToNext());
		}
		return jsonArray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		// The switch listeners below use manager, so it has to be set before they can fire.
		manager = PreferencesManager.getInstance(getActivity());
		checkBoxContactSync = (SwitchCompat) view.findViewById(R.id.checkboxContactSync);
		checkBoxContactSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ContactOperation contactOperation = new ContactOperation(getActivity());
				// If contacts permission is already held, the choice is saved. Otherwise switching
				// on requests permission and forces the switch off, and it is switched on only in
				// onRequestPermissionsResult; that forced switch-off requests nothing again.
				if (contactOperation.checkPermissions(getActivity())) {
					manager.enableContactSyncing(isChecked);
				} else if (isChecked) {
					// The request is sent only when neither contact permission is held; if just
					// one is granted, the switch is turned off and nothing is requested.
					if (ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
							Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
							Manifest.permission.WRITE_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{
								Manifest.permission.READ_CONTACTS,
								Manifest.permission.WRITE_CONTACTS}, 1);
					}
					checkBoxContactSync.setChecked(false);
				}
			}
		});
		checkBoxSortBySubscriptions = (SwitchCompat) view.findViewById(R.id.checkboxSortAthletesBySubscriptions);
		checkBoxSortBySubscriptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				manager.sortBySubscriptions(isChecked);
			}
		});
		// Runs after the listeners are attached, so a restored value that differs from the
		// layout's state goes through them. Restoring "on" without contact permission therefore
		// starts a permission request and turns the switch off.
		reloadPreferences();

		Button btnBackUpExport = (Button) view.findViewById(R.id.btnBackUpExport);
		btnBackUpExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backupExport();
			}
		});

		Button btnBackUpImport = (Button) view.findViewById(R.id.btnBackUpImport);
		btnBackUpImport.setOnClickListener((v) -> {
			backupImport();
		});

		Button btnWhatIsNew = (Button) view.findViewById(R.id.btnWhatIsNew);
		btnWhatIsNew.setOnClickListener((v) -> {
			startActivity(WhatIsNewActivity.newIntent(getContext()));
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful picker result with a non-null Uri is consumed; everything else goes to
		// the superclass.
		if (requestCode == FILE_SELECT_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					loadBackUp(uri);
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadBackUp(@NonNull Uri path) {
		try {
			// Any exception from the import is shown to the user as a toast carrying its localized
			// message.
			CJApplication.getAppComponent().getRepository().importLocalDataBase(path);
			Toast.makeText(getContext(), R.string.backup_successfully_imported, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getContext(), getString(R.string.backup_import_error, e.getLocalizedMessage()),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void backupImport() {
		if (!checkPermissions(getActivity())) {
			// As with contacts, storage permission is requested only when neither permission is
			// held.
			if (ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getContext())
					.setTitle(getContext().getString(R.string.settings_import_alert_title))
					.setMessage(getContext().getString(R.string.settings_import_alert_message))
					.setPositiveButton(getContext().getString(R.string.settings_import_alert_button_ok), (dialog, which) -> {
						dialog.dismiss();
						Intent target;
						target = new Intent();
						target.addCategory(Intent.CATEGORY_OPENABLE);
						target.setType("*/*");
						target.setAction(Intent.ACTION_GET_CONTENT);

						try {
							startActivityForResult(Intent.createChooser(target,
									getContext().getString(R.string.settings_file_chooser_title)), FILE_SELECT_CODE);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getContext(), R.string.settings_error_file_manager, Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton(getContext().getString(R.string.settings_import_alert_cancel_button), (dialog, which) -> {
						dialog.dismiss();
					}).create();
			alertDialog.show();
		}
	}

	private void backupExport() {
		if (!checkPermissions(getActivity())) {
			if (ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(SettingsFragment.this.getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_WRITE_STORAGE);
			}
		} else {
			try {
				// Any export failure gives the same toast, after the stack trace is printed.
				CJApplication.getAppComponent().getRepository().exportLocalDataBase();
				Toast.makeText(getContext(), R.string.settings_error_backup_file_successfully_written, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getContext(), R.string.settings_error_remove_previous_backup, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * True only when both read and write external storage are granted.
	 */
	public boolean checkPermissions(Activity activity) {
		int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		return writePermission == PackageManager.PERMISSION_GRANTED
				&& readPermission == PackageManager.PERMISSION_GRANTED;
	}

	private void reloadPreferences() {
		checkBoxContactSync.setChecked(manager.isContactSyncing());
		checkBoxSortBySubscriptions.setChecked(manager.isSortBySubscriptions());
	}

	@Override
	protected void onAttached(BaseView view) {
		if (view instanceof MainView) {
			mMainView = (MainView) view;
			mMainView.onFragmentAttached(this);
			mMainView.showFAB(false);
			mMainView.setTitle(R.string.title_section_settings);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 1) {
			// Both results must be granted, in the requested order: READ then WRITE. The
			// preference is saved first, and setChecked(true) then re-enters the switch listener,
			// which now sees the permission and saves true again. On denial a snackbar is shown,
			// but only while the view exists.
			if (grantResults.length == 2
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {

				manager.enableContactSyncing(true);
				checkBoxContactSync.setChecked(true);
			} else {
				View rootLayout = getView();
				if (rootLayout != null) {
					Snackbar.make(rootLayout, R.string.contacts_access, Snackbar.LENGTH_LONG).show();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
