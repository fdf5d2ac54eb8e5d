/*
 * Lays out ApIcon items on a circle around a center point, one per SSID, or one per user when
 * ssids is null. Positions start at -150° and step by 45°, so at most eight items are made; any
 * further entries are ignored.
 */
package cn.m15.gotransfer.utils;

import android.graphics.Bitmap;

import cn.m15.gotransfer.sdk.net.ipmsg.TUser;
import cn.m15.gotransfer.ui.widget.animation.ApIcon;

import java.util.ArrayList;
import java.util.List;

import unnamed.WifiApHelper;

public class ApItemFactory {

	public static ArrayList buildItems(List ssids,List users,Bitmap icon,int cX, int cY, int radius) {
		// The angles run -150, -105, ..., 165; 210 stops the loop, which leaves eight slots.
		int angle = 45;
		ArrayList items = new ArrayList();
		int startAngle = -150;
		int endAngle = 210;
		int i = 0, itemsSize;
		while(startAngle < endAngle)
		{
			// Screen y grows downward, so -150° with radius 100 gives (cX-86, cY-50), up and to
			// the left. The point becomes the icon's top-left corner, not its center.
			int x = (int) (cX + radius * Math.cos(startAngle * Math.PI / 180));
			int y = (int) (cY + radius * Math.sin(startAngle * Math.PI / 180));
			
			String ssid = "";
			String ip = "";
			String label;
			// SSID items get an empty address; user items get an empty ssid and the user's IP as
			// address.
			if(ssids != null)
			{
				ssid = (String) ssids.get(i);
				label = WifiApHelper.decodeSsid(ssid);
				itemsSize = ssids.size();
			}else
			{
				TUser user = (TUser) users.get(i);
				label = user.getUserName();
				ip = user.getIp();
				itemsSize = users.size();
			}
			
			ApIcon apIcon = new ApIcon(icon, x, y);
			apIcon.label = label;
			apIcon.ssid = ssid;
			apIcon.address = ip;
			items.add(apIcon);
			
			startAngle += angle;
			// The loop stops once every entry of the chosen list has a slot.
			if(++i == itemsSize)
			{
				break;
			}
		}
		return items;
	}
}
