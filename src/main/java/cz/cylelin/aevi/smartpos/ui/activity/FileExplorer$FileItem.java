package cz.cylelin.aevi.smartpos.ui.activity;
