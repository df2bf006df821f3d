package mod.adm.rules.action;

import java.io.Serializable;

/**
 * <p>Base action implementation that keeps track of the rule this action is
 * associated with and the device on which the rule is being executed</p>
 *
 */
public abstract class ActionImpl
    implements Action, Serializable
{
  private int    m_RuleId;
  private String m_DeviceIdent;
  private String m_RuleName;

  /**
   * Until the setters are called, the rule id is 0 and the device ident and rule name read "na"
   * rather than null.
   */
  public ActionImpl()
  {
    m_RuleId      = 0;
    m_DeviceIdent = "na";
    m_RuleName    = "na";
  }

  /**
   * The setters are final, so subclasses cannot change how the context is stored. The getters may
   * still be overridden.
   */
  public final void setRuleId( int ruleId )
  {
    m_RuleId = ruleId;
  }

  public int getRuleId()
  {
    return m_RuleId;
  }

  public final void setDeviceIdent( String deviceIdent )
  {
    m_DeviceIdent = deviceIdent;
  }

  public String getDeviceIdent()
  {
    return m_DeviceIdent;
  }

  public final void setRuleName( String ruleName )
  {
    m_RuleName = ruleName;
  }

  public String getRuleName()
  {
    return m_RuleName;
  }
}
