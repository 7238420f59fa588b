package com.norbevia.logview.layout;

import com.norbevia.logview.LVConstants;
import com.norbevia.logview.LVFilter;
import com.norbevia.logview.LVTranslator;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ProgressMonitorInputStream;

import org.apache.log4j.spi.Decoder;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.location.LocationInfo;
import org.apache.regexp.RE;

/**
 * log4j Decoder for tab-separated IPF log files that keeps only Audit records; Perf and Trace
 * records are counted and dropped.
 */
public class LVAuditDecoder extends LVConstants 
  implements Decoder
{
  // Decoding from a string document is not supported; an empty vector is returned
  public Vector decodeEvents(String document) 
  {
    return new Vector();
  }
  
  public LoggingEvent decode(String event) 
  {
    return parseRecord(event);
  }
  
  // IPF files can be large, so they are loaded as a file and decoded
  // line by line
  public Vector decode(URL url) 
    throws IOException 
  {
	// if there is an owner, show a progress dialog while loading
    InputStream input =
        	(owner != null)?
        		new ProgressMonitorInputStream(
        		    owner, 
        		    "Loading " + url.getFile(),
                    new FileInputStream( url.getFile() )):
                new FileInputStream(url.getFile()); 

    // parse the records from the stream, then close the file
    Vector events;
    try {
      events = run(
        new BufferedReader(
          new InputStreamReader(input)));
    } finally {
      input.close();
    }
    
    // Returned events are already filtered and have empty strings for missing fields. The URL's
    // path was opened as a local file, so only URLs naming a readable file path work.
    return events;
  }
  
  /**
   * These values are stamped as "application" and "hostname" on every event parsed afterwards; a
   * key absent from props gives an empty string.
   */
  public void setAdditionalProperties(Map props){
      this.application_key = props.get("application") == null ? "" : (String)props.get("application");
      this.hostname_key = props.get("hostname") == null ? "" : (String)props.get("hostname");
  }
  
  // this method is used to check to see if there are any filters associated
  // with this decoder
  public boolean hasFilters(){
      // A null array means no filtering; an empty array lets every record through.
      return (filters != null);
  }
  
  /**
   * owner may be null, and then decode loads without a progress dialog.
   */
  public LVAuditDecoder(Component owner, LVFilter[] filters){
    this.owner = owner;
    this.filters = filters;
  }
  
  public LVAuditDecoder(LVFilter[] filters){
    this(null, filters);   
  }
  
  // to support progress dialogs, we have to have a reference
  // to the owner
  private Component owner;  
  private LVFilter[] filters;
  /**
   * Counts Perf and Trace record starts and is never reset, so it accumulates across run calls on
   * one decoder.
   */
  private int droppedRecordCount = 0;
  
  /**
   * This runs after the filters in run, so filters still see null for any column the record
   * lacked.
   */
  private void fixFields(LoggingEvent event){
      if (event.getProperty("BUILDNUMBER") == null)
    	  event.setProperty("BUILDNUMBER", "");
          
      if (event.getProperty("COMPONENTID") == null)
    	  event.setProperty("COMPONENTID", "");
        
      if (event.getProperty("HOSTID") == null)
    	  event.setProperty("HOSTID", "");
          
      if (event.getProperty("LOGDATA") == null)
    	  event.setProperty("LOGDATA", "");
          
      if (event.getProperty("MESSAGE") == null)
    	  event.setProperty("MESSAGE", "");
          
      if (event.getProperty("OBJECTPATH") == null)
    	  event.setProperty("OBJECTPATH", "");
          
      if (event.getProperty("OBJECTTYPE") == null)
    	  event.setProperty("OBJECTTYPE", "");
          
      if (event.getProperty("OPERATION") == null)
    	  event.setProperty("OPERATION", "");
          
      if (event.getProperty("PROCESSID") == null)
    	  event.setProperty("PROCESSID", "");
          
      if (event.getProperty("REQUESTID") == null)
          event.setProperty("REQUESTID", "");
          
      if (event.getProperty("SESSIONID") == null)
          event.setProperty("SESSIONID", "");
          
      if (event.getProperty("STATUS") == null)
    	  event.setProperty("STATUS", "");
          
      if (event.getProperty("STEPID") == null)
    	  event.setProperty("STEPID", "");
          
      if (event.getProperty("SUBREQUESTID") == null)
    	  event.setProperty("SUBREQUESTID", "");
          
      if (event.getProperty("TIME") == null)
          event.setProperty("TIME", "");
          
      if (event.getProperty("TZOFFSET") == null)
    	  event.setProperty("TZOFFSET", "");
          
  }
  
  private void assignColumnValueToLoggingEvent(int iCol, String oValueString,
      LoggingEvent oLoggingEvent)
  {
      // A fresh Hashtable is attached at the end only when the event had no properties yet;
      // otherwise the puts go straight into the event's own map.
      Map oProperties = oLoggingEvent.getProperties();
      if (oProperties == null)
          oProperties = new Hashtable();
      switch (iCol)
      {
          // The value is split at the first colon. A value without one sets neither IP Address nor
          // Port, and HOSTID later comes out empty.
          case COL_IPADDRESS_PORT: // The column is <ipaddress:port>,
            // so break it out.
            if(oValueString.indexOf(":")!=-1){
              oProperties.put("IP Address",
                  oValueString.substring(0,oValueString.indexOf(":")));
              oProperties.put("Port",
                  oValueString.substring(oValueString.indexOf(":") + 1));
            }
            break;
          case COL_PROC_ID:
              oProperties.put("PROCESSID", oValueString);
              break;
          case COL_TIME:
              // Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other text throws
              // IllegalArgumentException out of parseRecord.
              oLoggingEvent.setTimeStamp(Timestamp.valueOf(oValueString).getTime());
              break;
          case COL_TZ_OFFSET:
              oProperties.put("TZOFFSET", oValueString);
              break;
          case COL_SESSION_ID:
              oProperties.put("SESSIONID", oValueString);
              break;
          case COL_REQUEST_ID:
              oProperties.put("REQUESTID", oValueString);
              break;
          case COL_SUBREQUEST_ID:
              oProperties.put("SUBREQUESTID", oValueString);
              break;
          case COL_STEP_ID:
              oProperties.put("STEPID", oValueString);
              break;
          case COL_THREAD_ID:
              // Store thread id as the thread name.
              oLoggingEvent.setThreadName(oValueString);
              break;
          case COL_COMP_ID:
              oProperties.put("COMPONENTID", oValueString);
              break;
          case COL_BUILD_NUM:
              oProperties.put("BUILDNUMBER", oValueString);
              break;
          // LEVEL_COL, LOGGER_COL and OPERATION_COL are 11, 12 and 13, which keeps the case labels
          // in column order.
          case LEVEL_COL:
              // convert the level to a log4j level
              oLoggingEvent.setLevel(
                  LVTranslator.convertIPFLevelToLog4j(oValueString));
              break;
          case LOGGER_COL:
              oLoggingEvent.setLoggerName(oValueString);
              break;
          case OPERATION_COL:
              oProperties.put("OPERATION", oValueString);
              break;
          case COL_OBJECT_TYPE:
              oProperties.put("OBJECTTYPE", oValueString);
              break;
          case COL_OBJECT_PATH:
              oProperties.put("OBJECTPATH", oValueString);
              break;
          case COL_STATUS:
              oProperties.put("STATUS", oValueString);
              break;
          case COL_MESSAGE:
              oProperties.put("MESSAGE", oValueString);
              break;
          case COL_LOG_DATA:
              oProperties.put("LOGDATA", oValueString);
              break;
          default:
              break;
      }
      if (oLoggingEvent.getProperties() == null)
          oLoggingEvent.setProperties((Hashtable)oProperties);
  }

  private static String COL_DELIMITER = "\t";
  /**
   * Records have 19 columns, numbered 0 to 18, and the last one takes the rest of the record.
   */
  private static int MAX_COL = 19;
  private static final int LEVEL_COL = 11;
  private static final int LOGGER_COL = 12;
  private static final int OPERATION_COL = 13;
 
  public static final String IPF_COL_DELIMITER = "\t";
  public static final String IPF_ROW_DELIMITER = "\n";
  public static final int LOGGER_COLUMN = 13;
  private static final int AUDIT_RECORD = 1;
  private static final int PERF_RECORD = 2;
  private static final int TRACE_RECORD = 3;
  private static final int NO_RECORD_SELECTED_YET = 4;  
  public static final int VIEWER_DEBUG = 1;  
  private String  hostname_key = "";
  private String application_key = ""; 

  private LoggingEvent parseRecord(String oRecordString)
  {
      // The gather buffer is empty before the first audit record, so returning null here is
      // expected.
      if (oRecordString == null || oRecordString.length() == 0)
          return null;

      LoggingEvent oLoggingEvent = new LoggingEvent();
      String              oMsgString = oRecordString;

      // StringTokenizer does not return empty tokens between adjacent delimiters,
      // so delimiters are returned as tokens to detect empty columns
      StringTokenizer     oTokenizer =
          new StringTokenizer(oRecordString, COL_DELIMITER, true);
      String              oValueString = null;

      int                 iCol = 0;
      int                 iLevel = -1;
      // Starts true so that a leading tab produces an empty column 0.
      boolean             bPrevWasDelimiter = true;

      // nextToken("") switches the delimiter set to empty, so the final column gets all remaining
      // text, tabs and newlines included.
      while (oTokenizer.hasMoreTokens() && (iCol < MAX_COL))
      {
          // If we reach the last column, we won't have a delimiter at the
          // end for all columns, just in case this is a multiline record,
          // read to the end of the line.
          if (bPrevWasDelimiter && (iCol == MAX_COL - 1))
              oValueString = oTokenizer.nextToken(""); // This returns whatever is
          // left on the string, as
          // long as the string is not empty.
          else
              oValueString = oTokenizer.nextToken();

          // For "a\t\tb" the tokens are a, tab, tab, b. The first tab only ends column 0, the
          // second gives an empty column 1, and b becomes column 2.
          if (oValueString.equals(COL_DELIMITER))
          {
              oValueString = "";
              if (!bPrevWasDelimiter)
              {
                  bPrevWasDelimiter = true;
                  continue;
              }
          }
          else
              bPrevWasDelimiter = false;
         
          if (iCol == LEVEL_COL){
              // A blank or non-numeric level column throws NumberFormatException.
              iLevel = new Integer(oValueString).intValue();
          }
          else
              if (iCol == LOGGER_COL)
              {
              	if (!oValueString.startsWith("Audit.") && 
              			!oValueString.startsWith("server.Audit."))
              	{ //this is not an AuditRecord, dont bother parsing it
                  	// Parsing stops here, but the event is still returned with only columns 0 to
                  	// 11 set.
                  	break;
              	}
              }

          assignColumnValueToLoggingEvent(iCol, oValueString, oLoggingEvent);

          // from level 4 on, skip straight to the last column after the operation
          if (iCol == OPERATION_COL && iLevel >= 4)
          {
              // With level 4, the tab after OPERATION is skipped and column 18 then takes
              // everything left. Object type, path, status and message all land in LOGDATA, and
              // columns 14 to 17 stay unset.
              iCol = MAX_COL - 1;
          }
          else
          {
              iCol++;
          }
      }

      // The rendered message is the whole raw record, continuation lines included.
      oLoggingEvent.setRenderedMessage(oMsgString);
      oLoggingEvent.setLocationInformation(LocationInfo.NA_LOCATION_INFO);
      
      StringBuffer buff = new StringBuffer();
      String ip = "";
      if((ip = oLoggingEvent.getProperty("IP Address"))!=null){
          buff.append(ip);
          String port = "";
          if((port = oLoggingEvent.getProperty("Port"))!=null)
            buff.append(":").append(port);
      }
      oLoggingEvent.setProperty("HOSTID", buff.toString());
      oLoggingEvent.setProperty("hostname", this.hostname_key);
      oLoggingEvent.setProperty("application", this.application_key);      
      return oLoggingEvent;
  }

  public Vector run(BufferedReader reader)
          throws IOException{

	  RE oStartOfRecordRE = new RE("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d{1,5}");

	  int recordType = NO_RECORD_SELECTED_YET;
	  String currentLine = null;

	  boolean isNewRecord = true;
	  Vector toReturn = new Vector();
	  StringBuffer gather = new StringBuffer();
	  StringTokenizer st1 = null;
	  StringTokenizer st = null;
	  int ii = 0;
        
	  try{
            currentLine = reader.readLine();
        
            while(currentLine!=null){
              isNewRecord = oStartOfRecordRE.match(currentLine);

              // Continuation lines of Perf and Trace records, and any lines before the first
              // record, are discarded.
              if ( ! isNewRecord ){ // Part of the previous line
                  if (AUDIT_RECORD == recordType){ // currently processing audit records
                      gather.append(IPF_ROW_DELIMITER);
                      gather.append(currentLine);
                  } // if // Perf or Trace Records are not read
		  } 
              else
		  {
		      // This is a new record, create a record out of gather  
		     	st = new StringTokenizer(currentLine,COL_DELIMITER,true);
		     	ii = 0;
		     	boolean previousTokenDelim = false;
		     
		     	// Skip the first 12 columns; the logger name after them
		    	// gives the type of record.
		    	while (ii < LOGGER_COL)
                    {
                        // This counts columns 0 to 11: a text token counts as one column, and a
                        // tab right after a tab counts as an empty column. A start line with fewer
                        // columns makes nextToken throw NoSuchElementException.
                        String tmpStr = st.nextToken();
                        if ( ! tmpStr.equals(COL_DELIMITER) )
                        {
                            ii=ii+1;
                            previousTokenDelim = false;
                        }
                        if ( tmpStr.equals(COL_DELIMITER) &&
                                previousTokenDelim == true)
                        {
                            ii=ii+1;
                            previousTokenDelim=true;
                        } // if

                        if ( tmpStr.equals(COL_DELIMITER) &&
                                previousTokenDelim == false)
                        {
                            previousTokenDelim=true;
                        } // if
		     	} // while 
		    
		    	// Skips the tab that ends column 11, so the next token is the logger name.
		    	st.nextToken();

		    	// Now find the token in the next cell.
		    	String loggerName = st.nextToken();
		    
		    	st1 = new StringTokenizer(loggerName, ".");
		    	String category = st1.nextToken();
		    	// A "server." prefix is dropped, so "server.Audit.x" gives category Audit.
		    	if (category.equals("server"))
		    		category = st1.nextToken();
		    
		    	// If the new record is an Audit record, pass the gathered
		    	// previous record to the parser method and start
		    	// a new gather buffer.
		    	if (category.equals("Audit"))
		    	{ // process the gather buffer

                        // Records are emitted one behind: each new Audit start line flushes the
                        // record gathered before it.
                        LoggingEvent toAdd = parseRecord(gather.toString());
                     
                        if (toAdd != null){
                            if (filters != null){
                                boolean failed = false;
                                // Every filter must accept the event; evaluation stops at the
                                // first rejection.
                                for(int i=0; i < filters.length && !failed; i++){
                                    if (! filters[i].evaluate(toAdd) ) 
                                        failed = true; 
                                } // for

                                if (!failed){
                                    fixFields(toAdd); // ensure that no fields are null
                                    toReturn.add(toAdd);
                                } // if
                            } // if   
                            else
                            {
                                fixFields(toAdd); // ensure that no fields are null
                                toReturn.add(toAdd);
                            } // else
                        } // if
                        
                        gather = new StringBuffer(currentLine);
                        recordType = AUDIT_RECORD;
                    } // if
		    
		    	// If we find a perf entry or trace entry, we can get rid of it 
		    	// and set the flag to get rid of next lines until we find an audit point.
		    

		    	if (category.equals("Perf")) {
		    		// It is Perf 
		    		recordType = PERF_RECORD;
		    		droppedRecordCount++;
		    	}

		    	if (category.equals("Trace")) {
		    		// It is a Trace 
		    		recordType = TRACE_RECORD;
		    		droppedRecordCount++;
		    	}
            } // else
            
            currentLine =  reader.readLine();
          } // while 

          // process final line
          LoggingEvent lastRecord = parseRecord(gather.toString());  
          // No later start line exists to flush the last gathered record, so it is handled here.
          if (lastRecord != null){
              if (filters != null){
                  boolean failed = false;
                  for(int i=0; i < filters.length && !failed; i++){
                      if (! filters[i].evaluate(lastRecord) ) 
                          failed = true;
                  } // for

                  if (!failed) {
                      fixFields(lastRecord); // ensure that no fields are null
                      toReturn.add(lastRecord);
                  } // if
              } // if
              else
              {
                  fixFields(lastRecord); // ensure that no fields are null
                  toReturn.add(lastRecord);
              } // else
          } // if
      } catch (OutOfMemoryError e){
          // Events collected so far are returned; the record still being gathered is lost.
          System.out.println("ran out of memory, trying to recover");
      }
      
      return toReturn;
  } // run

  /**
   * @return the number of Perf and Trace records that were dropped.
   */
  public int getDroppedRecordCount() {
  	return droppedRecordCount;
  }
  
  public LVFilter[] getFilters(){
    return filters;  
  }
}
