/*
 * Position contract with streaming and quote re-subscription: requests all positions, one by id,
 * or one for a security, and gets or sets the table model.
 */
package com.daltatro.etnamobile.android.managers.datamanagers;

import com.daltatro.etnamobile.android.entities.Position;
import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.fragment.position.PositionTableModel;

public interface PositionData extends BaseData, StreamingData, QuoteReSubscriber<Position> {

    void requestPositions();

    void requestPositionById(Long positionId);

    void requestTableModel();

    void setTableModel(PositionTableModel model);

    void requestPositionFor(Security security);


}
