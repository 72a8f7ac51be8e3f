package cz.cylelin.aevi.smartpos.ui.view;
