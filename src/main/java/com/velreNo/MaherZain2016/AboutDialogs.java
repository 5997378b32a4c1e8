package com.velreNo.MaherZain2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{
	
	static AlertDialog createAboutDialog(final Context context)
	{
		// The app name is substituted into the title format string, so the title follows the app
		// name resource.
		final String interpolatedTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		
		// setup the custom view for the About dialog
		final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		// Inflating through the theme wrapper makes the layout's themed attributes resolve against
		// the AboutDialog style; with a null root the view has no parent until the dialog takes it
		// as its content.
		final View aboutView = View.inflate(themeWrapper, R.layout.about_dialog, null);
		
		//App Version
		final TextView appVersionView = (TextView) aboutView.findViewById(R.id.app_version);
		if (appVersionView != null)
		{
			// fromHtml lets markup in the version format string render as styled text; an empty
			// version still fills the format without error.
			appVersionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		
		//App Developer
		final TextView appDeveloperView = (TextView) aboutView.findViewById(R.id.app_developer);
		if (appDeveloperView != null)
		{
			// The bold tag around the developer name only renders because the text goes through
			// fromHtml; the view is then made visible.
			appDeveloperView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>")));
			appDeveloperView.setVisibility(View.VISIBLE);
		}
		
		//Build Version
		final TextView builtWithAndromoView = (TextView) aboutView.findViewById(R.id.build_version);
		if (builtWithAndromoView != null)
		{
			builtWithAndromoView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
		}
		
		//Copyright
		final TextView copyrightView = (TextView) aboutView.findViewById(R.id.copyright);
		if (copyrightView != null)
		{
			copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}
		
		//Separator Line
		final View separatorView = aboutView.findViewById(R.id.about_separator);
		if (separatorView != null)
		{
			separatorView.setVisibility(View.VISIBLE);
		}
		
		//Andromo
		final View andromoView = aboutView.findViewById(R.id.about_andromo);
		if (andromoView != null)
		{
			// The views below are hidden with GONE rather than INVISIBLE, so they take no space in
			// the dialog's layout.
			andromoView.setVisibility(View.GONE);
		}
		
		//Andromo Logo
		final View andromoLogoView = aboutView.findViewById(R.id.andromo_logo);
		if (andromoLogoView != null)
		{
			andromoLogoView.setVisibility(View.GONE);
		}
		
		//Andromo Banner
		final View andromoBannerView = aboutView.findViewById(R.id.andromo_banner);
		if (andromoBannerView != null)
		{
			andromoBannerView.setVisibility(View.GONE);
		}
		
		//Custom Text
		final TextView customTextView = (TextView) aboutView.findViewById(R.id.custom_text);
		if (customTextView != null)
		{
			customTextView.setVisibility(View.GONE);
		}
		
		//Advanced Analytics
		AdvancedAnalytics.isEnabled();
		final View analyticsNoticeView = aboutView.findViewById(R.id.analytics_notice);
		if (analyticsNoticeView != null)
		{
			analyticsNoticeView.setVisibility(View.GONE);
		}
		
		// The builder gets the theme wrapper so the dialog frame uses the same style as its
		// content; the null listener on the OK button means pressing it only closes the dialog.
		return new AlertDialog.Builder(themeWrapper).setTitle(interpolatedTitle).setView(aboutView).setPositiveButton(android.R.string.ok, null)
								.setIcon(R.drawable.ic_launcher_icon).create();
	}
	
	/**
	 * Reads versionName of this app's own package; a NameNotFoundException leaves the empty
	 * default in place.
	 */
	private static String getAppVersion(final Context context)
	{
		String result = "";
		try
		{
			result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// the version stays empty
		}
		return result;
	}
}
