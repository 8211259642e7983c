/*
 * ViewModel holding one Integer LiveData whose subclass widens postValue and setValue from
 * protected to public, so callers of getLiveData can publish state values.
 */
package com.app.lorrera.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class ViewModelStateUtils extends ViewModel {
    private MutableLiveData liveData = new MutableLiveData();


    public class MutableLiveData extends LiveData<Integer> {
        @Override
        public void postValue(Integer value) {
            super.postValue(value);
        }

        @Override
        public void setValue(Integer value) {
            super.setValue(value);
        }
    }

    public MutableLiveData getLiveData() {
        return liveData;
    }
}
