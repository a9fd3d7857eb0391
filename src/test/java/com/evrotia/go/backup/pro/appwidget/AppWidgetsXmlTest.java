/*
 * Runs AppWidgetHelper's round trip on a widget XML file. The file is parsed into a WidgetBackup
 * and filtered against the providers installed in the shadowed AppWidgetManager. It is then
 * written out, parsed again as a second backup and merged into the first. The single provider
 * registered on the shadow decides which provider and binding entries survive. Changing the second
 * backup's host id gives merge one new host to add.
 */
package com.evrotia.go.backup.pro.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The launcher-layout backup's appwidgets.xml: read from the system's file, written back, merged. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsXmlTest {
	/**
	 * The one provider the test installs; the XML refers to it by these package and class names.
	 */
	static final String PKG = "com.evrotia.go.backup.pro";
	static final String CLS = PKG + ".schedules.ScheduledPlanRecevier";

	@Test
	public void readWriteMerge() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppWidgetProviderInfo installed = new AppWidgetProviderInfo();
		installed.provider = new ComponentName(PKG, CLS);
		// Only this provider is installed, so the "gone" entry in the XML has no matching
		// provider.
		shadowOf(AppWidgetManager.getInstance(ctx)).addInstalledProvider(installed);
		File system = new File(ctx.getCacheDir(), "system.xml");
		// Providers sit at indexes 0 ("gone") and 1. Binding a points to index 1 and binding b to
		// index 0, so dropping "gone" must also drop b.
		Files.write(system.toPath(), ("<gs><p pkg=\"gone\" cl=\"G\" /><p pkg=\"" + PKG + "\" cl=\"" + CLS + "\" />"
				+ "<h pkg=\"launcher\" id=\"400\" /><g id=\"a\" h=\"0\" p=\"1\" /><g id=\"b\" h=\"0\" p=\"0\" /></gs>").getBytes());

		WidgetBackup backup = AppWidgetHelper.readBackup(ctx, new FileInputStream(system));
		assertEquals("uninstalled providers and their bindings are dropped, the others keep theirs", 1, backup.providers.size());
		assertEquals(1, backup.bindings.size());
		File out = new File(ctx.getCacheDir(), "appwidgets.xml");
		assertTrue(AppWidgetHelper.writeBackup(new FileOutputStream(out), backup));
		String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// With one provider left, binding a is renumbered from p="1" to p="0". The pattern allows
		// any XML declaration and an optional space before "/>".
		assertTrue(xml, xml.matches("(?s)<\\?xml.*<gs><p pkg=\"" + PKG + "\" cl=\"" + CLS
				+ "\" ?/><h pkg=\"launcher\" id=\"400\" ?/><g id=\"a\" h=\"0\" p=\"0\" ?/></gs>\\s*"));

		WidgetBackup other = AppWidgetHelper.readBackup(ctx, new FileInputStream(out));
		// A different host id makes this host distinct from the first backup's, so merging raises
		// the host count from 1 to 2.
		other.hosts.get(0).id = 0x401;
		assertTrue(AppWidgetHelper.merge(ctx, backup, other));
		assertEquals(2, backup.hosts.size());
		// The host is already present after the first merge, so merge reports false.
		assertFalse("nothing new the second time", AppWidgetHelper.merge(ctx, backup, other));
	}
}
