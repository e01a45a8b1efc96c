/*
 * Builds a fixed eight-task sync chain over PKList. The constructor appends the links in
 * processing order, then makes the SubmitTask link wait on the blackboard's pre-submit link when
 * one exists. copy clones those links into a plain Chain for another list type and keeps the
 * GetHuplTask step only for PatientList.
 */
package com.peltero.blackboard;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;
import com.peltero.datamodel.PatientList;
import com.peltero.submit.SubmitTask;
import com.peltero.syncengine.ApplyBizLogicTask;
import com.peltero.syncengine.AssembleTask;
import com.peltero.syncengine.ConvertToHHTask;
import com.peltero.syncengine.GetDataTask;
import com.peltero.syncengine.GetHuplTask;
import com.peltero.syncengine.GetIDsTask;
import com.peltero.syncengine.SubmitBizLogicTask;

/**
 * A "generic" chain, in that it adds the standard sync tasks as links.
 */
public class GenericChain extends Chain {

  public GenericChain(BlackBoard bb)
          throws PelteRoException {
    super(PKList.class, bb);
    addLink(new SubmitTask(bb));
    addLink(new GetHuplTask(bb));
    addLink(new GetIDsTask(bb));
    addLink(new GetDataTask(bb));
    addLink(new AssembleTask(bb));
    addLink(new ApplyBizLogicTask(bb));
    addLink(new SubmitBizLogicTask(bb));
    addLink(new ConvertToHHTask(bb));

    Link l = getLinkNoException(SubmitTask.class);
    if (bb.getPreSubmitLink() != null) {
      l.addPreconditionNonListSpecificLink(bb.getPreSubmitLink());
    }
  }

  public Chain copy(Class listType) throws PelteRoException {
    Chain chain = new Chain(listType, this, getParentBlackBoard());
    if (listType != PatientList.class) {
      // The link is removed from the new copy only, so this chain keeps all eight links for later
      // copies.
      chain.removeLink(GetHuplTask.class);
    }
    return chain;
  }

}
