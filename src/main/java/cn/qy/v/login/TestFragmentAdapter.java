/*
 * Feeds the welcome ViewPager with three Welcomefragment pages. reflashwebview builds the pages,
 * tagged w1, w2 and w3, and each loads a URL. The URLs come from the first three Welcomenet
 * entries, or from HTML files in the app cache directory when the list is empty. Page count and
 * page lookup both read the fragment list, so nothing shows until reflashwebview has run.
 */
package cn.qy.v.login;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

import vo.Welcomenet;

class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	private Welcomefragment w1;
	private Welcomefragment w2;
	private Welcomefragment w3;

	ArrayList<Fragment>list = new ArrayList<Fragment>();
    /**
     * Titles cycle through these four words, one per page position.
     */
    protected static final String[] CONTENT = new String[] { "This", "Is", "A", "Test", };

    /**
     * Evaluated at construction, when the list is still empty, so this starts at 0.
     */
    private int mCount = list.size();
    public ArrayList<Welcomenet>welcomenets = new ArrayList<Welcomenet>();
    Context context;
    public TestFragmentAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.context = context;
    }
    public void reflashwebview(){
    	w1 = new Welcomefragment();
    	w1.setCacheno("w1");
    	w2 = new Welcomefragment();
    	w2.setCacheno("w2");
    	w3 = new Welcomefragment();
    	w3.setCacheno("w3");
    	// With a non-empty list, entries 0 to 2 are read, so at least three Welcomenet entries are
    	// needed.
    	if(welcomenets.size() == 0){
    		w1.setUrl("file://" + context.getCacheDir().getAbsolutePath() + "/w1.html");
	        w2.setUrl("file://" + context.getCacheDir().getAbsolutePath() + "/w2.html");
	        w3.setUrl("file://" + context.getCacheDir().getAbsolutePath() + "/w3.html");
    	}else{
    		w1.setUrl(welcomenets.get(0).getUrl());
	        w2.setUrl(welcomenets.get(1).getUrl());
	        w3.setUrl(welcomenets.get(2).getUrl());
    	}
        // Each call appends three more fragments to the list and does not replace the existing
        // ones.
        list.add(w1);
        list.add(w2);
        list.add(w3);
    	
    }

    public ArrayList<Welcomenet> getWelcomenets()
    {
        return welcomenets;
    }

    public void setWelcomenets(ArrayList<Welcomenet> welcomenets)
    {
        this.welcomenets = welcomenets;
    }
    @Override
    public Fragment getItem(int position)
    {
        
       return list.get(position);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Position 5 gives 5 % 4 = 1, so the title is "Is".
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getIconResId(int index)
    {
        return 0;
    }

    public void setCount(int count)
    {
        // Only counts from 1 to 10 are stored; any other value is ignored and no refresh is sent.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
