/*
 * Receives bottom panel actions: back with the current mode, and add, edit and delete for each
 * item kind.
 */
package com.calravel.recorder.ui.cut.widget.main;

public interface MainBottomSelectCallback {
    void bottomBack(BottomType bottomType) ;
    void musicEdit() ;
    void musicAdd() ;
    void musicDelete() ;

    void recodAdd() ;
    void recodEdit() ;
    void recodDelete() ;


    void txtAdd() ;
    void txtEdit() ;
    void txtDelete() ;
}
