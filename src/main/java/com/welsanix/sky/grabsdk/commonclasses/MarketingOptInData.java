/*
 * Keeps the user's marketing opt-in record, stored as JSON under marketingOptIn through
 * AirportUtils, with firstName, lastName, email and an arrAirports list of airport idents. It also
 * reads the current airport and its marketing message from the cursus content. The uppercased
 * currentAirport.airportIdent is the key that setAirportOptIn adds to or removes from arrAirports,
 * after saveOptInData has made sure the record exists. getMarketingMessageSpannable turns anchor
 * tags in the message into clickable spans that open CursusEndUserLiscenceAgreement. sendOptIn
 * passes the same values to CursusAccountRequests.
 */
package com.welsanix.sky.grabsdk.commonclasses;

import app.store.CursusAccountRequests;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.welsanix.sky.grabsdk.CursusActivityBase;
import com.welsanix.sky.grabsdk.CursusEndUserLiscenceAgreement;

import app.store.AirportUtils;
import app.store.Result;
import app.store.Callback;
import app.store.sdk.core.model.MarketingLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Reads and stores the user's marketing opt-in data for the current airport
 */
public class MarketingOptInData extends CursusActivityBase{

    /**
     * Context that AirportUtils uses to read and write the stored content, and that the link spans
     * use to start the web-view activity.
     */
    public final Context context;

    public MarketingOptInData(Context c){
        context = c;
    }

    /**
     * Static accessor that lets the anonymous span in getMarketingMessageSpannable reach the
     * stored context through MarketingOptInData.this.
     */
    public static Context getActivityContext(MarketingOptInData data){
        return data.context;
    }

    /**
     * Returns the parsed opt-in record, or an empty JSONObject when the content can't be read, is
     * null or empty, or isn't valid JSON.
     */
    public JSONObject readOptInData(){
        JSONObject optInData = new JSONObject();
        String strData = "";
        try{
            strData = AirportUtils.readFileContents(context, "marketingOptIn");
        }catch(Exception err){
            strData = "";
        }
        try{
            if(strData == null || strData.length() == 0){
                optInData = new JSONObject();

            }else {
                optInData = new JSONObject(strData);
            }

        }catch(Exception err){
            optInData = new JSONObject();
        }
        return optInData;
    }

    /**
     * Returns currentAirport.grabMarketingMessage from the cursus content. It returns an empty
     * string when the content, either key or the JSON is missing or the value is empty, so callers
     * only need to test the length.
     */
    public String getGrabMarketingMessage(){
        String grabMsg = "";
        try{
            String cursusData = AirportUtils.readFileContents(context, "cursus");
            JSONObject joData = new JSONObject(cursusData);
            JSONObject childMarket = joData.getJSONObject("currentAirport");

            grabMsg = childMarket.getString("grabMarketingMessage");

            if(grabMsg != null && grabMsg.length() > 0 ){
                return grabMsg;
            }else {
                return "";
            }

        }catch(Exception err){
            return "";
        }
    }

    /**
     * Splits the message on closing anchor tags. In each piece, the text before <a href=" is the
     * leading text, and the rest, split on ">, gives the URL and then the title. For example, 'See
     * <a href="u">terms</a> now' gives ('See ', u, terms) and (' now', '', ''). Only pieces with
     * both a title and a URL are appended, so the result is 'See terms' with terms clickable. A
     * message with no </a> is returned as plain text.
     */
    public SpannableStringBuilder getMarketingMessageSpannable(){
        String message = getGrabMarketingMessage();
        SpannableStringBuilder str = new SpannableStringBuilder(message);
        if(message.indexOf("</a>") >= 0){
            StringBuilder sbHTML2TXT = new StringBuilder();

            String[] splits = message.split("</a>");
            ArrayList<MarketingLink> arrLinks = new ArrayList();

            for(int i = 0; i < splits.length; i++){

                MarketingLink link = new MarketingLink();
                link.setUrl("");
                link.setTitle("");
                link.setLeadingText("");

                final String[] splitLinks = splits[i].split("<a href=\"");

                if(splitLinks != null && splitLinks.length > 0){
                    link.setLeadingText(splitLinks[0]);
                }

                if(splitLinks != null && splitLinks.length > 1){
                    String[] splitLink = splitLinks[1].split("\">");
                    if(splitLink != null && splitLink.length > 1){
                        link.setUrl(splitLink[0]);
                        link.setTitle(splitLink[1]);
                    }
                }
                arrLinks.add(link);


                sbHTML2TXT.append(link.getLeadingText());
                sbHTML2TXT.append(link.getTitle());

            }
            // Starts again from an empty builder, so the raw markup placed in the first builder is
            // dropped.
            str = new SpannableStringBuilder("");
            for(int i = 0; i < arrLinks.size(); i++){
                final MarketingLink link = arrLinks.get(i);

                if(link != null && link.getTitle().length() > 0 && link.getUrl().length() > 0){
                    str.append(link.getLeadingText());

                    str.append(link.getTitle());
                    // The span starts where the title first occurs in the text built so far and
                    // runs for the title's length.
                    int startIndexOfLink = str.toString().indexOf(link.getTitle());
                    // URLSpan gets an empty URL and its onClick is overridden. A tap opens
                    // CursusEndUserLiscenceAgreement with the link's URL and title as the webURL
                    // and webTitle extras.
                    str.setSpan(new URLSpan(""){
                        @Override
                        public void onClick(View view){
                            String currentURL = link.getUrl();
                            String currentWebTitle = link.getTitle();
                            String currentDept = link.getLeadingText();

                            Intent intent = new Intent(getActivityContext(MarketingOptInData.this), CursusEndUserLiscenceAgreement.class);
                            intent.putExtra("webURL", link.getUrl() );
                            intent.putExtra("webTitle", link.getTitle() );
                            getActivityContext(MarketingOptInData.this).startActivity(intent);

                        }
                    }, startIndexOfLink, startIndexOfLink + link.getTitle().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }

            }
        }
        return str;
    }

    /**
     * True when getGrabMarketingMessage returns a non-empty string; that method already maps
     * failures to an empty string.
     */
    public boolean hasMarketingMessage(){
        try{
            String msg = getGrabMarketingMessage();

            if(msg != null && msg.length() > 0 ){
                return true;
            }else {
                return false;
            }

        }catch(Exception err){
            return false;
        }
    }

    /**
     * True when the message contains at least one </a>, the same test getMarketingMessageSpannable
     * uses before building spans.
     */
    public boolean hasMarketingLinks(){
        try{
            String message = getGrabMarketingMessage();

            if(message != null && message.length() > 0  && message.indexOf("</a>") >= 0){
                return true;
            }else {
                return false;
            }

        }catch(Exception err){
            return false;
        }
    }

    /**
     * Re-reads the opt-in record the same way readOptInData does. Returns true only if arrAirports
     * holds a string equal to the current airport ident. Missing content, a missing arrAirports
     * (getJSONArray throws) or an ident not in the list all give false.
     */
    public boolean isAirportOptedIn(){
        JSONObject optInData = new JSONObject();
        String strData = "";
        try{
            strData = AirportUtils.readFileContents(context, "marketingOptIn");
        }catch(Exception err){
            strData = "";
        }
        try{
            if(strData == null || strData.length() == 0){
                optInData = new JSONObject();

            }else {
                optInData = new JSONObject(strData);
            }

        }catch(Exception err){
            optInData = new JSONObject();
        }

        try {
            JSONArray ja = optInData.getJSONArray("arrAirports");
            int arrAirportsLen = ja.length();

            String currentAirport = getAirportIdent(context);

            int index = -1;
            for(int i = 0; i < ja.length(); i++ ){
                if(currentAirport.equals(ja.getString(i))){
                    index = i;
                    break;
                }
            }

            if(index < 0){
                return false;
            }

        }catch(Exception err){
            return false;
        }
        return  true;
    }

    /**
     * Reads currentAirport.airportIdent from the cursus content and uppercases it, so idents
     * stored by setAirportOptIn and compared in isAirportOptedIn share one case. Any failure gives
     * an empty string.
     */
    private String getAirportIdent(Context context){

        String airportIdent = "";
        try{
            String cursusData = AirportUtils.readFileContents(context, "cursus");
            JSONObject joData = new JSONObject(cursusData);
            JSONObject childAirport = joData.getJSONObject("currentAirport");
            airportIdent = childAirport.getString("airportIdent");
            airportIdent = airportIdent.toUpperCase();
        }catch(Exception err){
        }
        return airportIdent;
    }

    /**
     * Makes sure a stored opt-in record exists, then writes it back and returns it. With no stored
     * content, it builds one from the given names and email plus an empty arrAirports. With stored
     * content, it keeps the stored fields unchanged and adds arrAirports only if that key is
     * missing. If the stored content isn't valid JSON, the outer catch leaves the empty object
     * from above, and that is written and returned.
     */
    public JSONObject saveOptInData(String fName, String lName, String eMail){
        String strData = "";
        try{
            strData = AirportUtils.readFileContents(context, "marketingOptIn");
        }catch(Exception err){
            strData = "";
        }
        JSONObject optInData = new JSONObject();
        try{
            if(strData == null || strData.length() == 0){
                optInData.put("firstName", fName);
                optInData.put("lastName", lName);
                optInData.put("email", eMail);
                JSONArray arrAirports = new JSONArray();
                optInData.put("arrAirports", arrAirports);
            }else {
                optInData = new JSONObject(strData);
                try{
                    JSONArray arrAirports = optInData.getJSONArray("arrAirports");
                    int arrAirportsLen = arrAirports.length();
                }catch(Exception err){
                    try{
                        JSONArray arrAirports = new JSONArray();
                        optInData.put("arrAirports", arrAirports);
                    }catch(Exception err2){

                    }
                }
            }
        }catch(Exception err){

        }

        optInData.toString();

        AirportUtils.writeFile(context, optInData.toString(), "marketingOptIn");

        return optInData;
    }

    /**
     * Calls saveOptInData first, so arrAirports exists unless the stored content was invalid, in
     * which case getJSONArray throws and the empty record is returned. With optIn "true" it
     * appends the current ident if absent, and with "false" it removes the ident if present,
     * rewriting the content after either change. Any other value, or a list that already matches,
     * leaves arrAirports as it was.
     */
    public JSONObject setAirportOptIn(String fName, String lName, String eMail, String optIn){
        JSONObject optInData = new JSONObject();
        try{
                optInData = saveOptInData(fName, lName, eMail);
                //Now clear the optIn on this airport or add it
                JSONArray ja = optInData.getJSONArray("arrAirports");
                int arrAirportsLen = ja.length();

                String currentAirport = getAirportIdent(context);

                // index stays -1 when the ident isn't in the list, and that decides between
                // appending and removing below.
                int index = -1;
                for(int i = 0; i < ja.length(); i++ ){
                    if(currentAirport.equals(ja.getString(i))){
                        index = i;
                        break;
                    }
                }

                if(optIn.equals("true") && index < 0 ){
                    ja.put(currentAirport);
                    AirportUtils.writeFile(context, optInData.toString(), "marketingOptIn");
                }else if(optIn.equals("false") && index >= 0 ){
                    ja.remove(index);
                    AirportUtils.writeFile(context, optInData.toString(), "marketingOptIn");
                }

        }catch(Exception err){

        }
        return optInData;
    }



    /**
     * Sends the opt-in choice through CursusAccountRequests, using the airport ident read through
     * the given context instead of the stored one. The local marketingOptIn record is not changed
     * here.
     */
    public void sendOptIn(Context context, String fName, String lName, String eMail, String optIn){

        String airport = getAirportIdent(context);
        new CursusAccountRequests().saveAirportMarketingOptIn(this,

                                                                fName,
                                                                airport,
                                                                lName,
                                                                eMail,
                                                                optIn,
                                                                new Callback<Result<JSONObject>>() {
                                                                    @Override
                                                                    public void accept(Result<JSONObject> response) {
                                                                        Exception err = response.exception;
                                                                    }
                                                                }
        );

    }

}
