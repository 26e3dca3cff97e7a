/*
 * Holds two lists of BaseAction, mBaseActions and mRecoverBaseActions, with no logic of its own.
 */
package com.talrivo.photocollage.bean.template.entity;

import com.talrivo.photocollage.doodle.BaseAction;

import java.util.ArrayList;

public class Doodle  {
   public ArrayList<BaseAction>mBaseActions;
   public ArrayList<BaseAction>mRecoverBaseActions;

}
