/*
 * Asynchronous action with fixed identity: ident "test", name "Test Action", remote method
 * "startAction"; stop does nothing.
 */
package mod.adm.rules.action.remote;

import mod.adm.rules.action.AsyncActionImpl;

public class RemoteAction extends AsyncActionImpl {
    
    static final long serialVersionUID = 5204888209118365545L;
    
    public String getIdent() {
        return "test";
    }
    
    public String getName() {
        return "Test Action";
    }
    
    public String getRemoteMethod() {
        return "startAction";
    }
    
    @Override
    public void stop() {
    }

}
