/*
 * Turns policy evaluation results that describe asset changes into an AssetChangeResult, holding
 * one AssetChangeDetail per non-null result. The constructor's query and the isReport flag are
 * unused, and the return code and execution time are always zero.
 */
package mod.adm.rules.action.report;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.datamodel.DataModel;

import data.adm.rules.ActionResult;
import data.adm.rules.report.AssetChangeDetail;
import data.adm.rules.report.AssetChangeResult;

import java.util.Iterator;
import java.util.Map;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

/**
 * 
 * An action that can generate an AssetChangeReport
 *
 */
public class AssetReport extends ActionImpl {
    
    static final long serialVersionUID = -2218338272831801708L;
    
    private static final String ACTION_TYPE = "assetReport";
    private static final String ACTION_NAME = "Asset Change Report";

    private static Logger m_Logger = Logger.getLogger(
    		AssetReport.class.getName());
    
    public AssetReport(Query qdef)
    {
    }
    
    public String getIdent() {
        return ACTION_TYPE;
    }
    
    public void stop() {
    }
    
    public int getReturnCode()
    {
        return 0;
    }
    
    public String getName() {
        return ACTION_NAME;
    }
    
    public long getExecTime() {
        return 0;
    }
    
    /**
     * A null map yields null rather than an empty result, so callers must handle both. Map keys
     * are ignored, and null values are skipped.
     */
    public ActionResult start(Map results, boolean isReport) {
        AssetChangeResult aResult = new AssetChangeResult();
        m_Logger.debug("AssetChangeReport Reporting on asset changes");
        if (results == null)
        {
            m_Logger.error("AssetChangeReport Null EvaluationResults!");
            return null;
        }
        
        Iterator it = results.values().iterator();
        while (it.hasNext())
        {
            EvaluationResult eResult = (EvaluationResult)it.next();
            if (eResult != null)
            {
                // Falls back to "Unknown" when the result carries no datapoint model; this text
                // only appears for chgvalue changes.
                String dKey = "Unknown";
                DataModel dm = (DataModel)eResult.get("datapoint");
                if (dm != null)
                {
                    dKey = dm.getKey();
                }
                
                AssetChangeDetail assetDetail = new AssetChangeDetail();
                assetDetail.setBefore((String)eResult.get("old"));
                assetDetail.setAfter((String)eResult.get("new"));
                assetDetail.setTimestamp(eResult.getTimestamp());
                assetDetail.setCategory((String)eResult.get("datamodel"));
                assetDetail.setDeviceIdent((String)eResult.get("deviceIdent"));
                String type = (String) eResult.get("type");
                
                // Only chgadd, chgdelete and chgvalue produce text. Any other or missing type
                // leaves the changed field null, but the detail is still added.
                String changeString = null;
                
                if ("chgadd".equals(type))
                {
                    changeString = "New Asset Detected";
                }
                else if ("chgdelete".equals(type))
                {
                    changeString = "Asset Deletion detected";
                }
                else if ("chgvalue".equals(type))
                {
                    changeString = dKey;
                }
                
                assetDetail.setChanged(changeString);
                aResult.addAssetDetail(assetDetail);
            }
        }
        
        return aResult;
    }
}
