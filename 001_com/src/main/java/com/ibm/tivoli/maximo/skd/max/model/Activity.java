package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXActivity;

public class Activity extends MXActivity {
}
