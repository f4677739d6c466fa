/*
 * Shows the "me" tab as a settings list whose rows open history, favorite and download lists, a
 * downloading screen, cache clearing, two privacy pages and an about page. A text button opens the
 * app's market listing. The adapter is built and EventBus is registered in onCreate, and the list
 * view is attached in onCreateView. History, favorite and download messages refresh only the
 * affected rows through the adapter.
 */
package com.solmetec.apps.dj99.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.ui.mine.AboutUsActivity;
import com.solmetec.apps.dj99.ui.mine.DowningAudioActivity;
import com.solmetec.apps.dj99.ui.mine.MeFragmentAdapter;
import com.solmetec.apps.dj99.ui.mine.MeListActivity;
import com.solmetec.apps.dj99.ui.mine.PrivacyActivity;
import com.solmetec.apps.dj99.ui.mine.UserPrivacyActivity;
import com.solmetec.apps.dj99.util.FileUtils;
import com.solmetec.apps.dj99.util.cache.CacheMgr;
import com.solmetec.apps.dj99.util.market.MarketInstallUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mMineSettingList;
    protected MeFragmentAdapter mAdapter;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Built in onCreate, before any view exists, so it outlives view recreation and is ready
        // when events arrive.
        mAdapter = new MeFragmentAdapter( getActivity() );

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View mainView = inflater.inflate( R.layout.fragment_me, container, false );

        mMineSettingList = mainView.findViewById( R.id.mine_fragment_list_view );
        mMineSettingList.setOnItemClickListener( MeFragment.this );
        mMineSettingList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                // Returning false leaves the long press unconsumed, so it adds no behavior of its
                // own.
                return false;
            }
        } );
        mMineSettingList.setAdapter( mAdapter );

        TextView tvStarComments = mainView.findViewById( R.id.tv_star_comments);

        tvStarComments.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Passes this app's own package name, so the star button points at this app's
                // market entry.
                MarketInstallUtils.marketDownAndInstall("com.solmetec.apps.dj99");
            }
        } );


        return mainView;
    }


    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

        // Positions follow the adapter's row order. Rows 0 to 2 open the same list screen with
        // me_type equal to the position, for example row 1 gives me_type 1.
        switch (position) {
            case 0: {
                Intent intent = new Intent( getContext(), MeListActivity.class );
                intent.putExtra( "me_type", 0 );
                startActivity( intent );
            } break;
            case 1: {
                Intent intent = new Intent( getContext(), MeListActivity.class );
                intent.putExtra( "me_type", 1 );
                startActivity( intent );
            } break;
            case 2: {
                Intent intent = new Intent( getContext(), MeListActivity.class );
                intent.putExtra( "me_type", 2 );
                startActivity( intent );
            } break;
            case 3: {
                Intent intent = new Intent( getContext(), DowningAudioActivity.class );
                startActivity( intent );
            } break;
            case 4: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("确定要清空缓存的音视频资源？");
                builder.setTitle(null);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The toast is shown before clearing starts. The cache manager is
                                // cleared first, then the audio and video cache folders are
                                // deleted, all on the main thread.
                                Toast.makeText(getContext(), "已清空缓存！", Toast.LENGTH_SHORT).show();
                                CacheMgr.getInstance().clearAll();
                                CacheMgr.getInstance().cleanDelayDeletFile();
                                FileUtils.deleteAllFile( ConstantConfig.audioCachePath );
                                FileUtils.deleteAllFile( ConstantConfig.videoCachePath );
                            }
                        }
                );
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
                builder.create().show();
            } break;
            case 5: {
                Intent intent = new Intent( getContext(), PrivacyActivity.class );
                startActivity( intent );
            } break;
            case 6: {
                Intent intent = new Intent( getContext(), UserPrivacyActivity.class );
                startActivity( intent );
            } break;
            case 7: {
                Intent intent = new Intent( getContext(), AboutUsActivity.class );
                startActivity( intent );
            } break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so a destroyed fragment stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event( MsgEvent msg ) {
        switch(msg.msgType()) {
            case E_HISTORY_CHG:
                // Refreshes only the row that depends on the message: history changes update row 0
                // and favorite changes update row 1.
                mAdapter.updateView( 0, mMineSettingList );
                break;
            case E_FOVOR_CHG:
                mAdapter.updateView( 1, mMineSettingList );
                break;
            case E_DOWN_ADD:
            case E_DOWN_SUC:
            case E_DOWN_DELETE:
                // Any download add, success or delete refreshes rows 2 and 3, the ones tied to
                // downloads.
                mAdapter.updateView( 2, mMineSettingList );
                mAdapter.updateView( 3, mMineSettingList );
                break;
        }
    }
}
