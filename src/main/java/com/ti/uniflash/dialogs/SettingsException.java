package com.ti.uniflash.dialogs;

class SettingsException extends Exception
{
	private static final long serialVersionUID = -4072589797304652626L;
}
