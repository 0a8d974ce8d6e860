package com.tjbaobao.framework.tjbase;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tjbaobao.framework.ui.BaseTitleBar;

/**
 * Stand-in for the tjbaobao framework's activity (the framework isn't served): onCreate runs the
 * subclass's steps in order: values, views, title bar, data.
 */
public abstract class TJActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitValues(savedInstanceState);
        onInitView();
        onInitTitleBar(new BaseTitleBar(this));
        onLoadData();
    }

    public abstract void onInitValues(@Nullable Bundle savedInstanceState);

    public abstract void onInitView();

    public abstract void onInitTitleBar(@NonNull BaseTitleBar titleBar);

    public abstract void onLoadData();
}
