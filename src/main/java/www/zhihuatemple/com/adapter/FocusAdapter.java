/*
 * Pages through a fixed list of prebuilt views for a carousel. Each view doubles as its own page
 * key.
 */
package www.zhihuatemple.com.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器类
 */
public class FocusAdapter extends PagerAdapter {  
	 private List<View> views = null;  
	  
	 public FocusAdapter(List<View> views) {  
	 this.views = views;  
	 }  
	  
	 @Override  
	 public int getCount() {  
	  return views.size();  
	 }  
	  
	 /**
	  * Adds the stored view to the container and returns that same view, so isViewFromObject can
	  * match it by identity and destroyItem removes it again.
	  */
	 @Override  
	 public Object instantiateItem(ViewGroup container, int position) {  
	  container.addView(views.get(position));  
	  return views.get(position);  
	 }  
	  
	 @Override  
	 public void destroyItem(ViewGroup container, int position, Object object) {  
	  container.removeView(views.get(position));  
	 }  
	  
	 @Override  
	 public boolean isViewFromObject(View arg0, Object arg1) {  
	  return arg0 == arg1;  
	 }  
	}
