/*
 * Reads, writes, merges and clears a WidgetBackup stored as an XML document of providers, hosts
 * and bindings. writeBackup emits every provider as a "p" tag, then every host as an "h" tag, then
 * every binding as a "g" tag that cites its host and provider by hexadecimal position in those
 * lists. readBackup rebuilds the lists in document order and resolves those positions, so
 * providers and hosts must come before the bindings that cite them. merge folds one backup into
 * another using the element classes' equals, and clear empties all three lists in place.
 */
package com.evrotia.go.backup.pro.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AppWidgetHelper {

	/**
	 * 从输入流读取备份数据
	 * 
	 * @param context
	 *            Context
	 * @param fis
	 *            输入流
	 * @return 备份数据，参数为空或解析失败时返回null
	 */
	public static WidgetBackup readBackup(Context context, FileInputStream fis) {
		// Null arguments give null, the same result as a parse failure.
		if (context == null || fis == null) {
			return null;
		}

		WidgetBackup backupData = new WidgetBackup();
		ArrayList<WidgetProvider> providers = backupData.providers;
		ArrayList<WidgetHost> hosts = backupData.hosts;
		ArrayList<WidgetBinding> bindings = backupData.bindings;
		// Every provider of the file by its position there; null where it is not installed
		ArrayList<WidgetProvider> listed = new ArrayList<WidgetProvider>();

		boolean success = false;
		String packageName, className;

		// The installed providers are fetched once and reused for every "p" tag.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		List<AppWidgetProviderInfo> installedProviders = manager.getInstalledProviders();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the document.
			parser.setInput(fis, null);
			int type = 0;
			do {
				type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if ("p".equals(tagName)) {
						packageName = parser.getAttributeValue(null, "pkg");
						className = parser.getAttributeValue(null, "cl");
						PackageManager pm = context.getPackageManager();
						// If no receiver exists under the stored package, the package is mapped
						// through currentToCanonicalPackageNames so a renamed package can still
						// match; the class name is kept as stored.
						try {
							pm.getReceiverInfo(new ComponentName(packageName, className), 0);
						} catch (PackageManager.NameNotFoundException e) {
							String[] packages = new String[] { packageName };
							packageName = pm.currentToCanonicalPackageNames(packages)[0];
						}

						WidgetProvider provider = new WidgetProvider();
						provider.packageName = packageName;
						provider.className = className;
						// Only installed providers enter the result, so widgets whose provider is
						// absent are dropped.
						if (isProviderInstalled(installedProviders, provider)) {
							providers.add(provider);
						}
						// Example: file providers A (installed), B (missing), C (installed) give
						// providers [A, C] and listed [A, null, C], so p="2" resolves to C and
						// p="1" is skipped.
						listed.add(providers.contains(provider) ? provider : null);
					} else if ("h".equals(tagName)) {
						WidgetHost host = new WidgetHost();
						host.packageName = parser.getAttributeValue(null, "pkg");
						// Ids are hexadecimal, e.g. "1f" parses to 31.
						host.id = Integer.parseInt(parser.getAttributeValue(null, "id"), 16);
						hosts.add(host);
					} else if ("g".equals(tagName)) {
						WidgetBinding binding = new WidgetBinding();
						binding.id = Integer.parseInt(parser.getAttributeValue(null, "id"), 16);
						String val = parser.getAttributeValue(null, "p");
						// A binding with no "p" attribute keeps a null provider and is still added
						// if its host resolves.
						if (val != null) {
							int id = Integer.parseInt(val, 16);
							// A bad provider position drops only this binding; continue in a
							// do-while jumps to the loop condition, so parsing goes on with the
							// next event.
							if (id < 0 || id >= listed.size() || listed.get(id) == null) {
								continue;
							}
							binding.provider = listed.get(id);
						}
						// The "h" attribute is required: parseInt of a missing value throws
						// NumberFormatException and the whole read returns null.
						int id = Integer.parseInt(parser.getAttributeValue(null, "h"), 16);
						if (id < 0 || id >= backupData.hosts.size()) {
							continue;
						}
						binding.host = backupData.hosts.get(id);
						bindings.add(binding);
					}
				}
			} while (type != XmlPullParser.END_DOCUMENT);
			// Set only after END_DOCUMENT; any caught exception leaves it false and the partly
			// filled backup is discarded.
			success = true;
		} catch (NullPointerException e) {
			Log.w("AppWidgetHelper", "failed parsing " + e);
		} catch (NumberFormatException e) {
			Log.w("AppWidgetHelper", "failed parsing " + e);
		} catch (XmlPullParserException e) {
			Log.w("AppWidgetHelper", "failed parsing " + e);
		} catch (IOException e) {
			Log.w("AppWidgetHelper", "failed parsing " + e);
		} catch (IndexOutOfBoundsException e) {
			Log.w("AppWidgetHelper", "failed parsing " + e);
		}

		return (success == false) ? null : backupData;
	}

	/**
	 * 判断小插件信息是否可用（系统是否安装）
	 * 
	 * @param installedProviders
	 *            系统安装的小插件信息
	 * @param provider
	 *            要检查的小插件信息
	 * @return 系统是否已安装
	 */
	private static boolean isProviderInstalled(
			List<AppWidgetProviderInfo> installedProviders, WidgetProvider provider) {
		// Linear scan matching package and class of each installed component; entries with no
		// component are skipped.
		boolean hasThisProvider = false;
		for (AppWidgetProviderInfo pi : installedProviders) {
			ComponentName component = pi.provider;
			if (component == null) {
				continue;
			}
			String pkg = component.getPackageName();
			String cls = component.getClassName();
			if (pkg.equals(provider.packageName) && cls.equals(provider.className)) {
				hasThisProvider = true;
				break;
			}
		}
		return hasThisProvider;
	}

	/**
	 * 写出backup数据
	 * 
	 * @param outFile
	 *            输出流
	 * @param backupData
	 *            备份数据
	 * @return 写出是否成功
	 */
	public static boolean writeBackup(FileOutputStream outFile, WidgetBackup backupData) {
		// Null arguments give false and nothing is written.
		if (outFile == null || backupData == null) {
			return false;
		}
		ArrayList<WidgetProvider> providers = backupData.providers;
		ArrayList<WidgetHost> hosts = backupData.hosts;
		ArrayList<WidgetBinding> bindings = backupData.bindings;

		WidgetHost host;
		WidgetProvider provider;
		WidgetBinding binding;
		try {
			XmlSerializer s = Xml.newSerializer();
			// The stream is written to but never closed here.
			s.setOutput(outFile, "utf-8");
			s.startDocument(null, true);
			s.startTag(null, "gs");

			// Providers and hosts go out first, in list order, because each binding refers to them
			// by index.
			int p = 0, N = providers.size();
			for (p = 0; p < N; p++) {
				provider = providers.get(p);
				s.startTag(null, "p");
				s.attribute(null, "pkg", provider.packageName);
				s.attribute(null, "cl", provider.className);
				s.endTag(null, "p");
			}
			N = hosts.size();
			for (p = 0; p < N; p++) {
				host = hosts.get(p);
				s.startTag(null, "h");
				s.attribute(null, "pkg", host.packageName);
				s.attribute(null, "id", Integer.toHexString(host.id));
				s.endTag(null, "h");
			}
			N = bindings.size();
			for (p = 0; p < N; p++) {
				binding = bindings.get(p);
				s.startTag(null, "g");
				s.attribute(null, "id", Integer.toHexString(binding.id));
				// indexOf uses WidgetHost.equals, so the first equal entry's position is written;
				// e.g. hosts [X, Y] with binding.host equal to Y gives h="1". A host not in the
				// list leaves "h" out, which readBackup cannot parse.
				if (binding.host != null && hosts.contains(binding.host)) {
					s.attribute(null, "h", Integer.toHexString(hosts.indexOf(binding.host)));
				}
				// A provider not in the list leaves "p" out, so readBackup restores this binding
				// with a null provider.
				if (binding.provider != null && providers.contains(binding.provider)) {
					s.attribute(null, "p", Integer.toHexString(providers.indexOf(binding.provider)));
				}
				s.endTag(null, "g");
			}
			s.endTag(null, "gs");
			s.endDocument();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 合并备份数据
	 * 
	 * @param context
	 *            Context
	 * @param dist
	 *            目标备份数据
	 * @param appends
	 *            待合并的备份数据
	 * @return 目标备份数据是否有变化
	 */
	public static boolean merge(Context context, WidgetBackup dist, WidgetBackup appends) {
		// When appends is non-null, dist must be non-null as it is dereferenced; a null appends
		// leaves dist untouched and returns false.
		boolean result = false;
		if (appends != null) {
			// host合并
			ArrayList<WidgetHost> disHosts = dist.hosts;
			ArrayList<WidgetHost> apHosts = appends.hosts;
			// dSize is taken before any additions, so appended items are compared only with dist's
			// original entries; two equal hosts inside appends are both added.
			int aSize = apHosts.size(), dSize = disHosts.size();
			for (int i = 0; i < aSize; i++) {
				WidgetHost host = apHosts.get(i);
				boolean hostExisted = false;
				for (int j = 0; j < dSize; j++) {
					// WidgetHost.equals needs both hosts valid, so an invalid host always counts
					// as new and is added.
					if (host.equals(disHosts.get(j))) {
						hostExisted = true;
						break;
					}
				}
				if (!hostExisted) {
					disHosts.add(host);
					result = true;
				}
			}

			// provider合并
			ArrayList<WidgetProvider> disProviders = dist.providers;
			ArrayList<WidgetProvider> apProviders = appends.providers;
			aSize = apProviders.size();
			dSize = disProviders.size();
			for (int i = 0; i < aSize; i++) {
				WidgetProvider provider = apProviders.get(i);
				boolean providerExisted = false;
				for (int j = 0; j < dSize; j++) {
					if (provider.equals(disProviders.get(j))) {
						providerExisted = true;
						break;
					}
				}
				if (!providerExisted) {
					disProviders.add(provider);
					result = true;
				}
			}

			// Binding合并
			ArrayList<WidgetBinding> disBindings = dist.bindings;
			ArrayList<WidgetBinding> apBindings = appends.bindings;
			aSize = apBindings.size();
			dSize = disBindings.size();
			for (int i = 0; i < aSize; i++) {
				WidgetBinding binding = apBindings.get(i);
				boolean bindingExisted = false;
				for (int j = 0; j < dSize; j++) {
					WidgetBinding widgetBinding = disBindings.get(j);
					// WidgetBinding.equals compares ids only, so dist's binding wins on a shared
					// id; e.g. dist ids {1, 2} merged with {2, 3} gives {1, 2, 3}, keeping dist's
					// own host and provider for 2.
					if (binding.equals(widgetBinding)) {
						bindingExisted = true;
						break;
					} else if (binding.id == widgetBinding.id) {
						disBindings.remove(widgetBinding);
						break;
					}
				}
				if (!bindingExisted) {
					disBindings.add(binding);
					result = true;
				}
			}
		}
		// True when at least one host, provider or binding was added.
		return result;
	}

	/**
	 * 清空原有数据
	 * 
	 * @param backupData
	 *            原有备份数据
	 * @return 参数为空时返回false
	 */
	public static boolean clear(WidgetBackup backupData) {
		// Lists are cleared in place, so every holder of those list references sees them empty;
		// true only means the argument was non-null.
		if (backupData == null) {
			return false;
		}
		if (backupData.hosts != null) {
			backupData.hosts.clear();
		}
		if (backupData.bindings != null) {
			backupData.bindings.clear();
		}
		if (backupData.providers != null) {
			backupData.providers.clear();
		}
		return true;
	}
}
