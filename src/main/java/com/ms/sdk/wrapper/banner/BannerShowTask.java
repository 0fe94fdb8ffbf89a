/*
 * UI-thread step that passes a loaded adapter and its index to the owner's showAdapter.
 */
package com.ms.sdk.wrapper.banner;

class BannerShowTask implements Runnable{
    final BannerLoadCallback callback;
    BannerShowTask(BannerLoadCallback taskCallback){
        callback = taskCallback;
    }
    @Override
    public void run() {
        final BannerLoadTask task = callback.loadTask;
        task.owner.showAdapter(task.index, task.adapter);
    }
}
