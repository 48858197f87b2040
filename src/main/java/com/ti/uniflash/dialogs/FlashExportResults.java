package com.ti.uniflash.dialogs;

import com.ti.uniflash.utilities.MRUCache;

import java.util.List;

public class FlashExportResults extends FileBrowserResults
{
	long[] startAddress;
	int[] rangeLength;
	protected String[] coreComboChoices;
	protected String coreComboResult;
	protected String formatResult;
	protected int wordSize;
	
	public static final String COFF_TYPE = ".COFF";
	public static final String BIN_TYPE = ".BIN";
	public static enum ExportFormatType {COFF, BIN};

	/**
	 * Prefer this constructor if current session has no MRU yet
	 * comboChoices - String[] of combo box choices
	 */
	public FlashExportResults(String[] comboChoices)
	{
		init(comboChoices);
	}
	/**
	 * comboChoices - String[] of combo box choices
	 * cache  - MRUCache containing the MRU strings
	 */
	public FlashExportResults(String[] comboChoices, MRUCache cache)
	{
		super(cache);
		init(comboChoices);
	}
	
	private void init(String[] comboChoices)
	{
		setComboChoices(comboChoices);
		coreComboResult = null;
	}
	
	public String getFormatSelectionString()
	{
		return formatResult;
	}
	
	public void setFormatSelectionResult(String formatSelection)
	{
		formatResult = formatSelection;
	}
	
	public ExportFormatType getFormatSelectionType()
	{
		if (COFF_TYPE.compareTo(formatResult) == 0)
			return ExportFormatType.COFF;
		else if (BIN_TYPE.compareTo(formatResult) == 0)
			return ExportFormatType.BIN;
		return null;
	}
	
	public void setRanges(List<FlashExportComposite.ExportRange> ranges)
	{
		startAddress = new long[ranges.size()];
		rangeLength = new int[ranges.size()];
		for (int i = 0 ; i < ranges.size() ; i++)
		{
			startAddress[i] = strToLong(ranges.get(i).getStartAddr());
			rangeLength[i] = (int) strToLong(ranges.get(i).getLengthInWords());
		}
	}
	
	/**
	 * @param comboChoices - String[] of combo box choices
	 */
	public void setComboChoices(String[] comboChoices)
	{
		this.coreComboChoices = comboChoices;
	}
	
	/**
	 * @param comboResult - String containing selected combo box selection
	 */
	public void setCoreComboResult(String comboResult)
	{
		this.coreComboResult = comboResult;
	}
	
	public long[] getStartAddressArray()
	{
		return startAddress;
	}
	
	public int[] getRangeLengthArray()
	{
		return rangeLength;
	}
	
	/**
	 * Return combo box choices
	 * @return String[] - combo choices available to select
	 */
	public String[] getComboChoices()
	{
		return coreComboChoices;
	}
	/**
	 * Return selected combo box selection result (if any)
	 * @return String - combo selection result (null if no selection is made)
	 */
	public String getComboResult()
	{
		return coreComboResult;
	}
	
	public void selfCheck() throws SettingsException{
		if(coreComboResult == null) throw new SettingsException();
		super.selfCheck();	
	}
	
	public void setWordSize(int size)
	{
		wordSize = size;
	}
	
	public int getWordSize()
	{
		return wordSize;
	}

}
